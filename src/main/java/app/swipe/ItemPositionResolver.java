/*
 * Maps an adapter position to another int position, with the mapping left to implementations.
 */
package app.swipe;

public interface ItemPositionResolver {
    int getPosition(int adapterPosition);
}

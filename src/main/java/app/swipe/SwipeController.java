/*
 * Tracks swipeable list rows by position: it opens and closes them, reports the open ones and
 * holds the swipe mode. SwipeLayouts are added and removed explicitly.
 */
package app.swipe;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

public interface SwipeController {

    void closeItem(int position);

    void closeAllItems();

    void openItem(int position);

    boolean isOpen(int position);

    List<SwipeLayout> getOpenItems();

    Attributes.Mode getMode();

    void setMode(Attributes.Mode mode);

    void addSwipeLayout(SwipeLayout layout);

    List<Integer> getPositions();

    void removeSwipeLayout(SwipeLayout layout);
}

package iot.chinamobile.iotchannel.widget;

/**
 * One step shown by {@link StepViewHorizontal}: its label and whether it is done, current or still to come.
 */
public class StepBean {
    /**
     * The view treats only STEP_UNDO as not reached. Any other value is drawn as reached, and is
     * highlighted only if it equals STEP_CURRENT.
     */
    public static final int STEP_UNDO = -1;
    public static final int STEP_CURRENT = 0;
    public static final int STEP_COMPLETED = 1;

    private String name;
    private int state;

    public StepBean(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

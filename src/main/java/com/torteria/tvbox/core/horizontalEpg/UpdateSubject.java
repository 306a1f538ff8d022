package com.torteria.tvbox.core.horizontalEpg;

/**
 * Event sent to the rows of the horizontal EPG: SCROLL moves them by scrollDelta pixels,
 * ADJUST_SELF aligns them to the horizontal position of the selected event.
 */
public class UpdateSubject {
    public enum Type {
        SCROLL,
        ADJUST_SELF
    }

    /**
     * The fields are final, so one event can be handed to every row alike.
     */
    public final Type type;
    public final int scrollDelta;
    public final int position;

    public UpdateSubject(Type type, int scrollDelta, int position) {
        this.type = type;
        this.scrollDelta = scrollDelta;
        this.position = position;
    }
}

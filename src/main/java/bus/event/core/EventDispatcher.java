package bus.event.core;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus access (the one EventDispatcher of the app): the default EventBus.
 */
public class EventDispatcher {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventBus get() {
        return EventBus.getDefault();
    }
}

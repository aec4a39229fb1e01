package callbacks;

/**
 * Runs the action of a tapped engagement message: the link or action URI the message carries
 * (this one type also stands for the names callback and app.action ActionHandler).
 */
public interface ActionHandler {

    void handleAction(String url);
}

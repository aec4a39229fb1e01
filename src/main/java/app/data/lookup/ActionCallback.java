package app.data.lookup;

/**
 * What a prompt (the demographics form) reports back: the member completed it, or closed it.
 */
public interface ActionCallback {

    void onSuccess();

    void onClose();
}

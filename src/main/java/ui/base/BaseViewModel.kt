/*
 * Base ViewModel with separate LiveData channels for messages, snackbar text, errors and boolean
 * signals. Each value is wrapped in an Event, so an observer can consume it once even after its
 * view is recreated. Subclasses post through the protected helpers, and strings come from the
 * application context, so the model holds no Activity.
 */
package ui.base

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    protected val appContext: Context
        get() = getApplication<Application>().applicationContext

    private val messages = MutableLiveData<Event<String>>()
    private val snackbarMessages = MutableLiveData<Event<String>>()
    private val errorMessages = MutableLiveData<Event<String>>()
    private val booleanEvents = MutableLiveData<Event<Boolean>>() // For true/false signals

    /**
     * These getters return the mutable LiveData itself, so code outside the model can also set
     * values on it.
     */
    fun getMessages(): MutableLiveData<Event<String>> = messages
    fun getErrorMessages(): MutableLiveData<Event<String>> = errorMessages
    fun getBooleanEvents(): MutableLiveData<Event<Boolean>> = booleanEvents
    fun getSnackbarMessages(): MutableLiveData<Event<String>> = snackbarMessages


    protected fun getStringRes(id: Int): String {
        return appContext.getString(id)
    }

    protected fun postError(message: String) {
        // setValue is a main-thread LiveData call, so these post helpers must be called on the
        // main thread.
        errorMessages.setValue(Event(message))
    }

    // For true/false events
    protected fun postFlag(value: Boolean) {
        booleanEvents.setValue(Event(value))
    }

    protected fun postSnackbar(message: String) {
        snackbarMessages.setValue(Event(message))
    }
}

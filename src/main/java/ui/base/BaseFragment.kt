package ui.base

import androidx.fragment.app.Fragment
import app.dialog.LoadingDialog
import app.dialog.MessageDialog
import com.google.android.material.snackbar.Snackbar

/**
 * Base of the sign-in and phone screens (the code also names it ui.base.MessageDialog and
 * base.MessageDialog): it shows what the screen's BaseViewModel posts, the progress flag as a
 * loading dialog, errors and messages in a MessageDialog and snackbar texts in a Snackbar.
 * Subclasses bind their view model, then call observeViewModel() and setupView().
 */
abstract class BaseFragment : Fragment() {

    private var viewModel: BaseViewModel? = null
    private var loadingDialog: LoadingDialog? = null

    fun bindViewModel(viewModel: BaseViewModel) {
        this.viewModel = viewModel
    }

    open fun observeViewModel() {
        val model = viewModel ?: return
        model.getBooleanEvents().observe(viewLifecycleOwner) { it.getContentIfNotHandled()?.let(::setLoading) }
        model.getErrorMessages().observe(viewLifecycleOwner) { it.getContentIfNotHandled()?.let(::showError) }
        model.getMessages().observe(viewLifecycleOwner) { it.getContentIfNotHandled()?.let(::showMessage) }
        model.getSnackbarMessages().observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { Snackbar.make(requireView(), it, Snackbar.LENGTH_LONG).show() }
        }
    }

    open fun setupView() {
    }

    fun setLoading(loading: Boolean) {
        val context = context ?: return
        if (loading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(context)
            }
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    fun showMessage(message: String?) {
        context?.let { MessageDialog(it, message).show() }
    }

    fun showError(message: String?) {
        context?.let { MessageDialog(it, message).show() }
    }

    fun navigateBack() {
        activity?.onBackPressed()
    }

    fun dialogTag(): String = javaClass.simpleName

    override fun onDestroyView() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroyView()
    }
}

/*
 * Base bottom sheet that inflates the layout id a subclass supplies, then calls the subclass's
 * setupViews once the view exists, so views are touched only after inflation. A LoadingDialog is
 * created in onCreateView, and the same null check is repeated in onViewCreated, so it is built
 * once per fragment instance.
 */
package ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.LoadingDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    private var progressDialog: LoadingDialog? = null
    abstract fun getLayoutId(): Int
    abstract fun setupViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(context)
        }
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (progressDialog == null) {
            progressDialog = LoadingDialog(context)
        }
        setupViews()
    }
}

/*
 * An invisible fragment that the Epic library uses as its login listener: the library reaches the
 * host activity and context through it, and its activity results arrive here. Those results are
 * forwarded to the injected EpicLoginResultHandler, which turns them into EpicLoginResult values.
 * Callers obtain the single instance for an AppCompatActivity through getEpicLoginListener. The
 * lifecycle overrides only log.
 */
package com.ixlato.lib.milton.setu.version.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixlato.lib.milton.setu.authenication.EpicLoginResultHandler
import com.ixlato.lib.milton.setu.authenication.OnLoginListenerStub
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener
import org.koin.android.ext.android.inject
import timber.log.Timber

class EpicLoginHeadlessFragment : Fragment(), IWPOnLoginListener, OnLoginListenerStub {

    /**
     * Resolved lazily through Koin on first use, so the handler must be registered in the Koin
     * graph before the first activity result arrives.
     */
    private val epicLoginResultHandler: EpicLoginResultHandler by inject()

    // Epic's login callback variant is routed to the regular activity result handling
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, deepLink: IWPDeepLink?) {
        // The deep link argument is dropped; only the request code, result code and intent reach
        // the handler.
        onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the application context, not the activity. requireActivity throws if the fragment is
     * not attached, so this works only while attached.
     */
    override fun getContext(): Context = requireActivity().applicationContext

    override fun getFragmentActivity(): FragmentActivity = requireActivity()

    override fun getFragment(): Fragment = this

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(TAG).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).d("onCreate")
        // Keeps the same fragment object across configuration changes, so a login started before a
        // rotation still delivers its result to this listener.
        retainInstance = true
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).d("onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).d("onResume")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).d("onStop")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).d("onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).d("onDetach")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its request code; neither this method nor the handler
        // filters on it.
        epicLoginResultHandler.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val TAG = "EpicLoginHeadlessFrag"

        fun getEpicLoginListener(activity: Activity): EpicLoginHeadlessFragment {
            // Throws ClassCastException if the activity is not an AppCompatActivity.
            val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
            // The literal matches TAG, and looking up by it makes repeated calls reuse one
            // fragment per activity.
            var fragment: Fragment? = fragmentManager.findFragmentByTag("EpicLoginHeadlessFrag")
            if (fragment == null) {
                fragment = EpicLoginHeadlessFragment()

                fragmentManager
                    .beginTransaction()
                    .add(fragment, "EpicLoginHeadlessFrag")
                    .commitAllowingStateLoss()
            }
            // A fragment of another type stored under this tag would make this cast throw.
            return fragment as EpicLoginHeadlessFragment
        }
    }
}

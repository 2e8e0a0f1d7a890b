/*
 * Shows an editable list of parameter/payload rows and sends them as a test FCM push. The launch
 * intent carries a server key and, optionally, a parcelable list of DhFcmPayload rows. onCreate
 * reads both, wires the buttons and fills the adapter, falling back to one blank row. The adapter
 * owns the row objects, and the row text watchers edit them in place, so Send reads them straight
 * from adapter.getItems(). It folds them into an ordered map and passes it with the key to
 * DhFirebasePushTester.sendFcmPush. The outcome is logged and shown as a toast, and the
 * subscription is registered with the lifecycle-bound RxLifecycleAutoDispose.
 */
package com.ixlato.lib.push.fcm.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlato.lib.component.rx.RxLifecycleAutoDispose
import com.ixlato.lib.push.fcm.R
import com.ixlato.lib.push.fcm.api.DhFirebasePushTester
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import timber.log.Timber

class DhFirebaseTestPushActivity : AppCompatActivity(), View.OnClickListener {
    private val lifecycleAutoDispose = RxLifecycleAutoDispose(lifecycle)

    private val schedulerRx2: IObservableSchedulerRx2 by inject()

    /**
     * Views are looked up on first access, which must come after setContentView in onCreate; NONE
     * skips locking since they are touched only from onCreate and onClick.
     */
    private val dhFcmTestActivityRecycler: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.dhFcmTestActivityRecycler)!!
    }

    private val dhFcmTestActivityBtnSend: Button by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<Button>(R.id.dhFcmTestActivityBtnSend)!!
    }

    private val dhFcmTestActivityBtnAdd: Button by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<Button>(R.id.dhFcmTestActivityBtnAdd)!!
    }

    private lateinit var rvPushItems: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: DhFirebaseTestPushAdapter

    /**
     * Read once in onCreate; Send dereferences it with !!, so the activity expects to be started
     * through a getLaunchIntent overload.
     */
    private var serverKey: String? = null
    private var payloads: ArrayList<DhFcmPayload>? = null

    companion object {
        private const val EXTRA_SERVER_KEY: String = "extra_server_key"
        private const val EXTRA_PAYLOADS: String = "extra_payloads"

        @JvmStatic
        fun getLaunchIntent(
            context: Context,
            serverKey: String
        ): Intent = Intent(context, DhFirebaseTestPushActivity::class.java)
            .putExtra(EXTRA_SERVER_KEY, serverKey)

        /**
         * Same as the key-only overload, but it also stores the rows as a parcelable list in a
         * Bundle so onCreate can read them back.
         */
        @JvmStatic
        fun getLaunchIntent(
            context: Context,
            serverKey: String,
            payloads: ArrayList<DhFcmPayload>
        ): Intent {
            val bundle = Bundle()
            bundle.putParcelableArrayList(EXTRA_PAYLOADS, payloads)
            return Intent(context, DhFirebaseTestPushActivity::class.java)
                .putExtra(EXTRA_SERVER_KEY, serverKey)
                .putExtras(bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dh_fcm_test_activity)
        serverKey = intent.getStringExtra(EXTRA_SERVER_KEY)

        // Null extras leave payloads null, and extras without the list key give an empty list;
        // both cases fall into the single-blank-row branch below.
        payloads = intent.extras?.let {
            // Android 13 and later use the typed overload; older versions need the deprecated
            // untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList(
                    EXTRA_PAYLOADS,
                    DhFcmPayload::class.java
                ) ?: arrayListOf()
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList(EXTRA_PAYLOADS) ?: arrayListOf()
            }
        }

        dhFcmTestActivityBtnSend.setOnClickListener(this)
        dhFcmTestActivityBtnAdd.setOnClickListener(this)

        rvPushItems = dhFcmTestActivityRecycler
        rvPushItems.setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvPushItems.layoutManager = linearLayoutManager
        adapter = DhFirebaseTestPushAdapter(this)
        rvPushItems.adapter = adapter

        // With no rows supplied, the screen still starts with one blank row to edit.
        if (payloads == null || payloads!!.size <= 0) {
            adapter.addItem(DhFcmPayload("", ""))
            adapter.notifyDataSetChanged()
        } else {
            val size = payloads?.size ?: 0
            for (i in 0 until size) {
                val item = payloads?.get(i)
                item?.let {
                    adapter.addItem(it)
                }
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == dhFcmTestActivityBtnAdd.id) {
            adapter.addItem(DhFcmPayload("", ""), true)
            // Scroll so the newly appended last row, at index itemCount - 1, is visible.
            rvPushItems.scrollToPosition(adapter.itemCount - 1)
        }
        if (view.id == dhFcmTestActivityBtnSend.id) {
            val items = adapter.items as ArrayList<DhFcmPayload>?
            val fcmParameters = linkedMapOf<String, String>()
            items?.let {
                val size = items.size
                if (size > 0) {
                    for (i in 0 until size) {
                        val item = items[i]
                        fcmParameters[item.parameters] = item.payload
                    }
                }
            }
            // The Completable is scheduled through schedulerRx2 before subscribing, and the
            // success and error callbacks each log and show a short toast.
            addDisposable(
                DhFirebasePushTester.sendFcmPush(
                    applicationContext,
                    serverKey!!,
                    fcmParameters
                )
                    .compose(schedulerRx2.scheduleCompletable())
                    .subscribe(
                        {
                            Timber.d("Success sending push message result ")
                            Toast.makeText(applicationContext,
                                "Success sending push message result ",
                                Toast.LENGTH_SHORT).show()
                        },
                        {
                            Timber.e(it, "Error sending push message")
                            Toast.makeText(applicationContext,
                                "Error sending push message",
                                Toast.LENGTH_SHORT).show()
                        }
                    )
            )
        }
    }

    /**
     * Registers the subscription with the auto-dispose helper together with the lifecycle state at
     * the time of the call.
     */
    private fun addDisposable(disposable: Disposable) {
        lifecycleAutoDispose.add(disposable, lifecycle.currentState)
    }
}

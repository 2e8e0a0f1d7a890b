/*
 * Turns an incoming deep-link URI into an activity launch and then closes itself. The URI is
 * resolved inside a Single. When the authority contains "addEvent" and a calendar insert screen
 * exists, a calendar event intent is built from the query parameters. Otherwise the shared link
 * handler from DhAppLinkerSingleton supplies the intent. The subscriber then starts that intent,
 * with the back stack from the same handler when there is one. The only state is the subscription,
 * which onDestroy disposes so a late result cannot start activities after the screen is gone.
 */
package com.ixlato.lib.applinker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.app.TaskStackBuilder;

import com.ixlato.lib.component.utils.DhUtils;
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2;

import io.reactivex.Single;
import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import timber.log.Timber;

/**
 * Handles an incoming deep link: "addEvent" links open a calendar insert screen when one is
 * available, other links are resolved by the link handler and started with their back stack.
 */
public class DhAppLinkerShadowActivity extends Activity implements AppLinkerShadow {

  private static final String ERROR_MESSAGE = "Error on activity to handle the link %s";
  private static final String ADD_EVENT = "addEvent";

  /**
   * Set only when the intent carries data; it stays null otherwise, so onDestroy checks for null.
   */
  private Disposable mSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    if (intent != null && intent.getData() != null) {
      final Uri uri = intent.getData();
      if (uri != null) {
        final DhAppLinkerSingleton linkerSingleton = DhAppLinkerSingleton.getInstance();
        // Any exception thrown while resolving, such as a missing or non-numeric "start_time"
        // making Long.parseLong fail, becomes an error of this Single. The error consumer logs it
        // and finishes the activity.
        mSubscription = Single.just(uri)
            .flatMap(new Function<Uri, Single<Intent>>() {
              @CheckReturnValue
              @Override
              public Single<Intent> apply(Uri uri) {
                Single<Intent> handlerIntent = null;
                String authority = uri.getAuthority();
                if (authority.contains(ADD_EVENT)) {
                  // The query times are in seconds and are multiplied by 1000 below, because the
                  // calendar extras take milliseconds; start_time=3600 becomes 3600000.
                  long starTime = Long.parseLong(uri.getQueryParameter("start_time"));
                  long endTime = Long.parseLong(uri.getQueryParameter("end_time"));
                  Intent calendarEventIntent = new Intent(Intent.ACTION_INSERT);
                  calendarEventIntent.setType("vnd.android.cursor.item/event");
                  calendarEventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, starTime * 1000);
                  calendarEventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime * 1000);
                  calendarEventIntent
                      .putExtra(CalendarContract.Events.TITLE, uri.getQueryParameter("title"));
                  calendarEventIntent
                      .putExtra(CalendarContract.Events.EVENT_LOCATION,
                          uri.getQueryParameter("event_location"));
                  calendarEventIntent
                      .putExtra(CalendarContract.Events.DESCRIPTION,
                          uri.getQueryParameter("description"));
                  // The calendar intent is used only if some app can handle it. If none can,
                  // handlerIntent stays null and the link handler gets the same URI instead.
                  boolean intentIsSafe = DhUtils
                      .isIntentAvailable(DhAppLinkerShadowActivity.this.getApplicationContext(),
                          calendarEventIntent);
                  if (intentIsSafe) {
                    handlerIntent = Single.just(calendarEventIntent);
                  }
                }
                if (handlerIntent == null) {
                  handlerIntent = linkerSingleton.getLinkHandler().getIntentForUri(uri);
                }
                return handlerIntent;
              }
            })
            .compose(IObservableSchedulerRx2.<Intent>subscribeIoObserveAndroidMain()
                .scheduleSingle())
            .subscribe(new Consumer<Intent>() {
              @Override
              public void accept(Intent handlerIntent) {
                // Compared by reference against the NONE sentinel, meaning the handler found no
                // target. Nothing is started, but the activity still finishes below.
                if (handlerIntent == DhAppLinkerSingleton.LinkHandler.NONE) {
                  logError(null, uri);
                } else {
                  // For a back stack [A, B], the task becomes A, B, then handlerIntent, so
                  // pressing back from the target returns to B rather than leaving the app.
                  final Intent[] backStack = linkerSingleton.getLinkHandler().getBackStackForUri(uri, handlerIntent);
                  if (backStack == null || backStack.length == 0) {
                    startActivity(handlerIntent);
                  } else {
                    final TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(DhAppLinkerShadowActivity.this);
                    for (Intent stackBackIntent : backStack) {
                      stackBuilder.addNextIntent(stackBackIntent);
                    }
                    stackBuilder.addNextIntent(handlerIntent);
                    stackBuilder.startActivities();
                  }
                }
                // Reached on both paths of the success callback, so the routing activity never
                // stays on screen after a result.
                finishAfterTransition();
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) {
                logError(throwable, uri);
                finish();
              }
            });
      } else {
        logError(null, uri);
      }
    } else {
      logError(null, Uri.parse("NO DATA"));
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposing stops the success or error consumer from running against a destroyed activity.
    if (mSubscription != null && !mSubscription.isDisposed()) {
      mSubscription.dispose();
    }
    mSubscription = null;
  }

  /**
   * Calls the Timber overload that takes the throwable only when one exists, so a null throwable
   * is never passed along with the message.
   */
  private void logError(Throwable t, Uri uri) {
    if (t == null) {
      Timber.e(ERROR_MESSAGE, uri);
    } else {
      Timber.e(t, ERROR_MESSAGE, uri);
    }
  }

}

/*
 * Defines the home screen's analytics events as a closed set of Parcelable tracker events. Each
 * subtype sets its event name in the constructor and builds its parameters as a Bundle in
 * getFirebaseData. The base class returns that name from getDuetName and turns the same Bundle
 * into a string map for getDuetData, so both outputs carry the same keys. Events with data write
 * their fields to a Parcel and read them back in the same order. The singleton events write a
 * placeholder int and return their one instance when read back.
 */
package com.ixlato.lib.homescreen.analytics

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap

/**
 * The event name is the only state the base class holds, and it is fixed per subtype. Because the
 * class is sealed, every home event is one of the subtypes below.
 */
sealed class HomeEventAnalytic(
    private val name: String
) : DhTracker.Event(), Parcelable {

    override val duetName get() = name
    /**
     * This is rebuilt from getFirebaseData on every call, so a subtype only fills one Bundle. For
     * AlertDismissed("Flu shots") the map holds the key title with that text.
     */
    override val duetData get() = firebaseData.getStringifiedMap()

    data class AlertDismissed(
        private val title: String?
    ) : HomeEventAnalytic(name = "home_alert_dismiss") {

        override val firebaseData: Bundle get() {
            // Bundle.putString accepts null, so a missing title still produces the title key with
            // a null value.
            return Bundle().apply { putString("title", title) }
        }

        // Returns 0 because the parcel holds no file descriptors.
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // This is the only field written, and createFromParcel reads one string back. A new
            // field must be added to both sides in the same position.
            dest.writeString(title)
        }

        // Naming the companion CREATOR gives the class the static CREATOR field that Android looks
        // up when it unparcels this type.
        companion object CREATOR : Parcelable.Creator<AlertDismissed> {
            override fun createFromParcel(parcel: Parcel) = AlertDismissed(parcel.readString())

            override fun newArray(size: Int): Array<out AlertDismissed?> = arrayOfNulls(size)
        }
    }

    data class AlertTapped(
        private val title: String?
    ) : HomeEventAnalytic(name = "home_alert_link_tap") {

        override val firebaseData: Bundle get() {
            return Bundle().apply { putString("title", title) }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
        }

        companion object CREATOR : Parcelable.Creator<AlertTapped> {
            override fun createFromParcel(parcel: Parcel) = AlertTapped(parcel.readString())

            override fun newArray(size: Int): Array<out AlertTapped?> = arrayOfNulls(size)
        }
    }

    /**
     * Shares its event name with AppSystemMessageDismissed, so the two are told apart only by the
     * type value in their Bundle, which is positive here.
     */
    object AppSystemMessageClicked : HomeEventAnalytic(name = "app_system_button_pressed") {

        @JvmField
        val CREATOR: Parcelable.Creator<AppSystemMessageClicked> = Creator

        override val firebaseData: Bundle get() {
            return Bundle().apply { putString("type", "positive") }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // A placeholder value so the object writes something to the parcel; the Creator reads
            // it back and discards it.
            dest.writeInt(1)
        }

        object Creator : Parcelable.Creator<AppSystemMessageClicked> {
            /**
             * Returns the single instance rather than building a new one, so an unparceled event
             * is the same object as the original. The readInt keeps the parcel position in step
             * with writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel) = AppSystemMessageClicked.also {
                parcel.readInt()
            }

            override fun newArray(size: Int): Array<out AppSystemMessageClicked?> = arrayOfNulls(size)
        }
    }

    /**
     * Has the same event name as AppSystemMessageClicked, but its Bundle carries type negative.
     */
    object AppSystemMessageDismissed : HomeEventAnalytic(name = "app_system_button_pressed") {

        @JvmField
        val CREATOR: Parcelable.Creator<AppSystemMessageDismissed> = Creator

        override val firebaseData: Bundle get() {
            return Bundle().apply { putString("type", "negative") }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        object Creator : Parcelable.Creator<AppSystemMessageDismissed> {
            override fun createFromParcel(parcel: Parcel) = AppSystemMessageDismissed.also {
                parcel.readInt()
            }

            override fun newArray(size: Int): Array<out AppSystemMessageDismissed?> = arrayOfNulls(size)
        }
    }

    data class BlogItemTapped(
        private val id: String,
        private val title: String,
        private val url: String
    ) : HomeEventAnalytic(name = "home_blog_tap") {

        override val firebaseData: Bundle get() {
            return Bundle().apply {
                putString("id", id)
                putString("title", title)
                putString("url", url)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The order id, title, url must match the three reads in createFromParcel, which pass
            // values to the constructor by position.
            dest.writeString(id)
            dest.writeString(title)
            dest.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<BlogItemTapped> {
            override fun createFromParcel(parcel: Parcel): BlogItemTapped {
                return BlogItemTapped(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<out BlogItemTapped?> = arrayOfNulls(size)
        }
    }

    data class BottomTabTapped(
        private val title: String?
    ) : HomeEventAnalytic(name = "home_bottom_tab_tap") {

        override val firebaseData: Bundle get() {
            return Bundle().apply { putString("title", title) }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
        }

        companion object CREATOR : Parcelable.Creator<BottomTabTapped> {
            override fun createFromParcel(parcel: Parcel) = BottomTabTapped(parcel.readString())

            override fun newArray(size: Int): Array<out BottomTabTapped?> = arrayOfNulls(size)
        }
    }

    data class DrawerItemTap(
        private val action: CommonAction
    ) : HomeEventAnalytic(name = "drawer_item_tap") {

        /**
         * All parameters come from the action, so this event adds no keys of its own.
         */
        override val firebaseData: Bundle get() {
            return action.analyticsBundle
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The action must also implement Parcelable, or this cast throws ClassCastException.
            // writeParcelable records the concrete class name so the action can be rebuilt later.
            dest.writeParcelable(action as Parcelable, flags)
        }

        companion object CREATOR : Parcelable.Creator<DrawerItemTap> {
            override fun createFromParcel(parcel: Parcel): DrawerItemTap {
                // Uses this class's loader so the concrete action class can be resolved, then
                // casts the result back to CommonAction. A null or non-action value makes that
                // cast throw.
                return DrawerItemTap(
                    parcel.readParcelable<Parcelable>(DrawerItemTap::class.java.classLoader) as CommonAction
                )
            }

            override fun newArray(size: Int): Array<out DrawerItemTap?> = arrayOfNulls(size)
        }
    }

    /**
     * Does not override getFirebaseData, so its parameters come from DhTracker.Event; only the
     * name drawer_view identifies it.
     */
    object DrawerView : HomeEventAnalytic(name = "drawer_view") {

        @JvmField
        val CREATOR: Parcelable.Creator<DrawerView> = Creator

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1) // Dummy read value.
        }

        object Creator : Parcelable.Creator<DrawerView> {
            /**
             * Same singleton pattern as the system message events: the placeholder int is consumed
             * and the one instance is returned.
             */
            override fun createFromParcel(parcel: Parcel) = DrawerView.also {
                parcel.readInt()
            }

            override fun newArray(size: Int): Array<out DrawerView?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries no parameters of its own; the event name home_drawer_open alone records the action.
     */
    object HomeDrawerOpened : HomeEventAnalytic(name = "home_drawer_open") {

        @JvmField
        val CREATOR: Parcelable.Creator<HomeDrawerOpened> = Creator

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1) // Dummy read value.
        }

        object Creator : Parcelable.Creator<HomeDrawerOpened> {
            override fun createFromParcel(parcel: Parcel) = HomeDrawerOpened.also {
                parcel.readInt()
            }

            override fun newArray(size: Int): Array<out HomeDrawerOpened?> = arrayOfNulls(size)
        }
    }

    /**
     * Unlike the other data events, its fields are internal, so code elsewhere in the module can
     * read title and id.
     */
    data class HomeItemTapped(internal val title: String?, internal val id: String?) : HomeEventAnalytic(name = "home_tap") {

        override val firebaseData get() = Bundle().apply {
            putString("title", title)
            putString("id", id)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Written title first, then id, to match the read order in createFromParcel. Swapping
            // either side would swap the two values after a round trip.
            dest.writeString(title)
            dest.writeString(id)
        }

        companion object CREATOR : Parcelable.Creator<HomeItemTapped> {
            override fun createFromParcel(parcel: Parcel) = HomeItemTapped(parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<HomeItemTapped?> = arrayOfNulls(size)
        }
    }

    /**
     * A parameterless singleton like DrawerView; unparceling it always returns this same object.
     */
    object ProviderLogout : HomeEventAnalytic(name = "provider_logout") {

        @JvmField
        val CREATOR: Parcelable.Creator<ProviderLogout> = Creator

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1) // Dummy read value.
        }

        object Creator : Parcelable.Creator<ProviderLogout> {
            override fun createFromParcel(parcel: Parcel) = ProviderLogout.also {
                parcel.readInt()
            }

            override fun newArray(size: Int): Array<out ProviderLogout?> = arrayOfNulls(size)
        }
    }

    /**
     * Reports the event name page_tap rather than a home_ prefixed name, and sends both id and
     * title.
     */
    data class QuickLinkItemTapped(
        private val id: String,
        private val title: String
    ) : HomeEventAnalytic(name = "page_tap") {

        override val firebaseData: Bundle get() {
            return Bundle().apply {
                putString("id", id)
                putString("title", title)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // id is written before title, matching the two positional reads in createFromParcel
            // below.
            dest.writeString(id)
            dest.writeString(title)
        }

        companion object CREATOR : Parcelable.Creator<QuickLinkItemTapped> {
            override fun createFromParcel(parcel: Parcel): QuickLinkItemTapped {
                return QuickLinkItemTapped(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<out QuickLinkItemTapped?> = arrayOfNulls(size)
        }
    }
}

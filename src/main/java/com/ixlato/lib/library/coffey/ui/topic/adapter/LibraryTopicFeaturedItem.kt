/*
 * Renders a featured-story card for a lazy list and lets the item travel through a Parcel.
 * createComposable draws a cropped image beside the story title and a "read more" label. Tapping
 * the card hands the story action built from storyId and name to the caller's onClick.
 * writeToParcel and CREATOR write and read the four constructor strings in the same fixed order,
 * so both must change together.
 */
package com.ixlato.lib.library.coffey.ui.topic.adapter

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.library.R
import com.ixlato.lib.library.coffey.ui.main.LibraryMainActions
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.Image
import com.ixlato.lib.milton.compose.CommonLazyItem

class LibraryTopicFeaturedItem(
    val imageUrl: String,
    val name: String,
    val storyId: String,
    val formattedDate: String
) : CommonLazyItem {

    /**
     * Built once per item instance, so every recomposition and click reuses the same action
     * object. The boolean is passed through as given.
     */
    private val itemAction = LibraryMainActions.LibraryStoryAction(storyId, name, false)

    @Composable
    override fun createComposable(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        LibraryTopicFeatureItemView(modifier, onClick)
    }

    @Composable
    private fun LibraryTopicFeatureItemView(modifier: Modifier, onClick: (CommonAction) -> Unit) {
        // Modifier order matters here: background is drawn before padding, so it also fills the
        // padded margin. clickableAction comes after the padding, so taps in that margin do not
        // fire the action.
        Card(modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
            .padding(
                horizontal = CommonSize.large,
                vertical = CommonSize.default
            )
            .wrapContentHeight()
            .clickableAction(itemAction.action, onClick = onClick)
        ) {
            Row(
                modifier = Modifier.padding(CommonSize.default),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    request = imageUrl,
                    modifier = Modifier
                        .width(itemImageWidth)
                        .height(itemContentHeight),
                    contentScale = ContentScale.Crop
                )
                // Giving the column the same height as the image lets SpaceBetween pin the title
                // to the image's top edge and the read-more row to its bottom edge.
                Column(
                    modifier = Modifier
                        .padding(start = CommonSize.large)
                        .height(itemContentHeight),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Story title.
                    Text(
                        text = name,
                        modifier = Modifier,
                        style = MaterialTheme.typography.body1,
                    )

                    // Read More.
                    ReadMoreView()
                }
            }
        }
    }

    @Composable
    private fun ReadMoreView(
        modifier: Modifier = Modifier
    ) {
        // A custom Layout is used so the divider can be measured to exactly the combined width of
        // the text and icon, which a plain Row or Column cannot express.
        Layout(
            content = {
                val topicReadMore = stringResource(R.string.health_library_coffey_topic_read_more)
                // Read More text
                Text(
                    text = topicReadMore,
                    maxLines = 1,
                    style = MaterialTheme.typography.body1
                )
                // Read More Icon
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.health_library_coffey_common_ic_view_more),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(
                            top = CommonSize.small
                        )
                )
                // Divider
                Divider(
                    color = MaterialTheme.colors.primary
                )
            },
            modifier = modifier.wrapContentWidth()
        ) { measurables, constraints ->
            // Text and icon side by side, the divider below spanning both.
            val placeableText = measurables[0].measure(constraints)
            // Both the text and the icon are measured against the full incoming constraints,
            // independently of each other.
            val placeableImage = measurables[1].measure(constraints)
            // For example, text 80px wide plus an icon 24px wide gives 104px for the whole row and
            // the divider.
            val placeableWidth = placeableText.width + placeableImage.width
            // fixedWidth fixes the width but leaves height unbounded, so the divider keeps its own
            // thickness.
            val placeableDivider =
                measurables[2].measure(Constraints.fixedWidth(placeableWidth))
            // Only the text and divider heights are summed. With text 20px and divider 1px, the
            // layout is 21px tall, and the icon does not add height.
            layout(
                placeableWidth,
                placeableText.height + placeableDivider.height
            ) {
                placeableText.place(IntOffset.Zero)
                // Centres the icon on the text. With text 20px and icon 16px, y = (20 - 16) / 2 =
                // 2. A taller icon gives a negative y and extends above the text.
                placeableImage.place(
                    placeableText.width,
                    (placeableText.height - placeableImage.height) / 2
                )
                // Places the divider directly under the text box, starting at the left edge.
                placeableDivider.place(0, placeableText.height)
            }
        }
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel, because strings are read
     * back by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(name)
        parcel.writeString(storyId)
        parcel.writeString(formattedDate)
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<LibraryTopicFeaturedItem> {
                // Each readString is asserted non-null with !!, so a parcel that lacks any of the
                // four strings throws instead of producing an item.
                override fun createFromParcel(parcel: Parcel): LibraryTopicFeaturedItem {
                    return LibraryTopicFeaturedItem(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                // Required by Parcelable.Creator, and returns an array of nulls of the requested
                // size.
                override fun newArray(size: Int): Array<LibraryTopicFeaturedItem?> {
                    return arrayOfNulls(size)
                }
            }

    }
}

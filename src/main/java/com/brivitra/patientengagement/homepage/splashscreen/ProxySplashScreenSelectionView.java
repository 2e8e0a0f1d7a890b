/*
 * Shows the people in a user context as a centred grid of tappable avatar-and-name items under a
 * title and subtitle, and passes the first tap on a person to a listener. setUserContext stores
 * the context and listener and lays the grid out; a global layout listener, active only while the
 * view is attached, lays it out again whenever the measured width becomes a new positive value.
 * layoutPersons does nothing until both a user context and a measured width exist, and it finds
 * the child views lazily on its first run. A tap first checks that the person is still in the
 * context's person list, then fades out every item and both labels and reports the choice once;
 * later taps are ignored.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;
import com.brivitra.patientengagement.homepage.header.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProxySplashScreenSelectionView extends FrameLayout {

    protected FrameLayout contentView;
    protected MyChartTextView titleLabel;
    protected MyChartTextView subtitleLabel;
    protected LinearLayout personListLayout;
    protected UserContext userContext;
    /**
     * One PersonViewHolder per laid-out person, in grid order; layoutPersons clears and refills
     * it, and onPersonSelected walks it to fade every item out.
     */
    protected List personViews = new ArrayList();
    /**
     * Last positive width seen by the global layout listener; while it is still zero,
     * layoutPersons returns before building anything.
     */
    protected int lastMeasuredWidth;
    private PersonSelectionListener selectionListener;
    /**
     * Set by the first accepted tap and never cleared in this class, which makes selection
     * one-shot.
     */
    private IPEPerson selectedPerson;
    private ScrollView scrollView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout();
    }

    private void setupLayout() {
        // Inflated without a parent, so it is attached here with MATCH_PARENT params; the views
        // that bindViews looks up live inside this content.
        contentView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, lp);
        // Global layout passes happen often, so the grid is rebuilt only when the width is
        // positive and differs from the last one seen, not on every pass.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = getMeasuredWidth();
                if (width > 0 && width != lastMeasuredWidth) {
                    lastMeasuredWidth = width;
                    layoutPersons();
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so the observer does not keep calling
        // layoutPersons on a view that has left the window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * Called from layoutPersons when titleLabel is still null; setLabelTopMargin and updateLabels
     * need these fields to be bound first.
     */
    protected void bindViews() {
        titleLabel = (MyChartTextView) findViewById(R.id.wp_select_patient_label);
        subtitleLabel = (MyChartTextView) findViewById(R.id.wp_select_patient_sublabel);
        personListLayout = (LinearLayout) findViewById(R.id.wp_person_list);
        scrollView = (ScrollView) findViewById(R.id.wp_scroll_view);
    }

    /**
     * Sets the top margin of the title label.
     *
     * @param margin the top margin in pixels
     */
    public void setLabelTopMargin(int margin) {
        // The cast requires the title's parent in the inflated layout to be a LinearLayout, and
        // titleLabel must already be bound.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleLabel.getLayoutParams();
        lp.topMargin = margin;
        titleLabel.setLayoutParams(lp);
    }

    protected void addPersonView(View personView, IPEPerson person) {
        PersonViewHolder holder = new PersonViewHolder(personView);
        personViews.add(holder);
        holder.bind(person);
        // Runs after bind, so the description is the nickname that bind just put on the label.
        personView.setContentDescription( holder.personLabel.getText());
    }

    /**
     * Answers a tap on one grid item: it rejects people no longer in the context's list, ignores
     * taps after the first accepted one, freezes scrolling, starts the fades and notifies the
     * listener.
     */
    protected void onPersonSelected(IPEPerson person, View personView) {
        //Check if a proxy has lost access
        if (userContext != null) {
            // A person missing from the current list gets a toast and an early return;
            // selectedPerson stays null in that case, so a different person can still be tapped.
            List personList = userContext.getPersonList();
            if (personList != null) {
                String personID = person.getIdentifier();
                boolean hasContained = false;
                for (IPEPerson p : (List<IPEPerson>) personList) {
                    if (p.getIdentifier().equals(personID)) {
                        hasContained = true;
                        break;
                    }
                }
                if (!hasContained) {
                    Context context = getContext();
                    Toast.makeText(context, context.getString(R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname()), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Only the first accepted tap goes on; this also stops a second tap during the fade from
        // firing the listener again.
        if (selectedPerson != null) {
            return;
        }
        selectedPerson = person;

        // Returning true consumes every touch, so the list can no longer scroll while the
        // selection animation runs.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        for (PersonViewHolder holder : (List<PersonViewHolder>) personViews) {
            holder.fadeOut();
        }

        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // while the chosen item animates away.
                titleLabel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        titleLabel.startAnimation(anim);

        anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subtitleLabel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        subtitleLabel.startAnimation(anim);

        // The listener is called at once, while the 250 ms fades are still running, not when they
        // end.
        if (selectionListener != null) {
            selectionListener.onPersonSelected(person, personView);
        }
    }

    /**
     * Returns the subtitle, the last label in reading order; the splash screen uses it as the
     * anchor for accessibility traversal.
     */
    public View getLastTitleLabel() {
        return subtitleLabel;
    }

    /**
     * Ranks the person at index 0 of personList ahead of everyone, then orders the rest by
     * nickname, case-insensitively, with a missing nickname counted as empty.
     */
    private int comparePersons(final List personList, final IPEPerson person1, final IPEPerson person2) {
        if (Objects.equals(person1.getIdentifier(), ((IPEPerson) personList.get(0)).getIdentifier())) {
            //the person at index 0 always sorts first
            return -1;
        } else if (Objects.equals(person2.getIdentifier(), ((IPEPerson) personList.get(0)).getIdentifier())) {
            //the person at index 0 always sorts first
            return 1;
        }
        //If not, compare nicknames
        String name1 = person1.getNickname(getContext(), true);
        String name2 = person2.getNickname(getContext(), true);
        //Treat missing nicknames as empty strings
        name1 = (String) ObjectUtil.firstNonNull(name1, "");
        name2 = (String) ObjectUtil.firstNonNull(name2, "");
        // For example, nicknames "bob" and "Alice" give a positive result, so Alice sorts ahead of
        // bob.
        return name1.compareToIgnoreCase(name2);
    }

    /**
     * Sorts the list that getPersonList returns in place and returns that same list; a null list
     * is returned unchanged.
     */
    public List sortPersons(UserContext mUserContext) {
        List<IPEPerson> personList = mUserContext.getPersonList();
        if (personList != null) {
            personList.sort((person1, person2) -> comparePersons(personList, person1, person2));
        }
        return personList;
    }

    /**
     * Builds the grid straight away if the width is already known; otherwise the layout listener
     * builds it once a width arrives.
     */
    public void setUserContext(UserContext userContext, PersonSelectionListener listener) {
        this.userContext = userContext;
        this.selectionListener = listener;
        layoutPersons();
    }

    protected void updateLabels() {
        titleLabel.setText(R.string.wp_home_choose_someone_to_begin);
        // Fills the subtitle with the organization's custom switch-patients text, replaced by a
        // generic switch-accounts string when the user has no patient of their own.
        String accountsText = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS);
        if (userContext.getUser().getPatient() == null) {
            accountsText = getContext().getString(R.string.wp_home_header_switch_accounts);
        }
        String subLabelText = getContext().getString(R.string.wp_home_select_patient_subheader, accountsText);
        subtitleLabel.setText(subLabelText);
    }

    /**
     * Rebuilds the grid from scratch: it picks a column count that fits the width, works out
     * centring padding, then places sorted person items in RelativeLayout rows by start margin.
     */
    protected void layoutPersons() {
        if (this.userContext == null) {
            return;
        }
        if (titleLabel == null) {
            bindViews();
        }
        if (lastMeasuredWidth == 0) {
            return;
        }
        updateLabels();

        int secondaryHeight = QuickLinkLayout.getSecondaryHeight(getContext());
        int margin = QuickLinkLayout.getGeneralMargin(getContext());
        int minSpacing = 3 * margin; //minimum spacing between people is three general margins

        // The integer division happens before floor. With width 1000, item size 200 and 4 people,
        // this gives min(5, 4) = 4 columns.
        int numCols = (int) Math.min(Math.floor(lastMeasuredWidth / secondaryHeight), userContext.getPersonList().size());

        int remainingSpace = lastMeasuredWidth - numCols * secondaryHeight;
        // Requires at least six general margins left over after the gaps between items, three per
        // side. With margin 20 (gap 60), 1000 - 800 - 3*60 = 20 < 120, so the grid drops to 3
        // columns, leaving 400 px.
        if (remainingSpace - (numCols - 1) * minSpacing < (2 * 3) * margin) {
            numCols--;
            remainingSpace = lastMeasuredWidth - numCols * secondaryHeight;
        }
        // The padding on each side of the row: (400 - 2*60) / 2 = 140 px for the example above.
        int spacing = (remainingSpace - (numCols - 1) * minSpacing) / 2;

        // Both the holders and the row views are cleared, so a rebuild after a width change starts
        // from empty.
        personViews.clear();
        personListLayout.removeAllViews();

        ViewGroup currentRow = new RelativeLayout(getContext());
        currentRow.setClipChildren(false);
        personListLayout.addView(currentRow, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int col = 0;
        List listPersons = sortPersons(userContext);
        for (int i = 0; i < listPersons.size(); i++) {

            IPEPerson person = (IPEPerson) listPersons.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
            addPersonView(view, person);

            ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPersonSelected(person, v);
                }
            });

            AccessibilityUtil.setAccessibilityRole(view, AccessibilityUtil.Role.BUTTON);
            // Places column col at padding + col*(size + gap). In the example, columns start at
            // 140, 400 and 660, and the last one ends at 860, leaving 140 px on the right.
            lp.setMarginStart(col * secondaryHeight + spacing + col * minSpacing);
            currentRow.addView(view, lp);

            col++;
            if (col == numCols) {
                col = 0;
                // A new row is added only when more people remain, so a full last row is not
                // followed by an empty one.
                if (i < listPersons.size() - 1) {
                    currentRow = new RelativeLayout(getContext());
                    currentRow.setClipChildren(false);
                    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowLayoutParams.topMargin = QuickLinkLayout.getGeneralMargin(getContext());
                    personListLayout.addView(currentRow, rowLayoutParams);
                }
            }
        }
    }


    public interface PersonSelectionListener {
        void onPersonSelected(IPEPerson person, View view);
    }

    /**
     * Holds an item view and its image and label outside any RecyclerView; the splash screen also
     * uses it to build the copy of the chosen item that it animates.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        protected PersonImageView personImage;

        protected MyChartTextView personLabel;

        public PersonViewHolder(View itemView) {
            super(itemView);
            personImage = (PersonImageView) itemView.findViewById(R.id.wp_person_image);
            personLabel = (MyChartTextView) itemView.findViewById(R.id.wp_person_label);
        }

        /**
         * Fades the whole item over 250 ms and leaves it INVISIBLE, keeping its space in the row.
         */
        public void fadeOut() {
            Animation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(250);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    itemView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            itemView.startAnimation(anim);
        }

        public void bind(IPEPerson person) {
            // The image is sized with QuickLinkLayout's layout height; the label text and colour
            // come from the person.
            personImage.setPerson(person, QuickLinkLayout.getLayoutHeight(personImage.getContext()));
            personLabel.setText(person.getNickname(personLabel.getContext(), true));
            personLabel.setTextColor(person.getTextColor(personLabel.getContext()));
        }

        public View getImageView() {
            return personImage;
        }

        /**
         * GONE removes the label from layout, so the animated copy in the splash screen shows only
         * the image.
         */
        public void hideLabel() {
            personLabel.setVisibility(View.GONE);
        }
    }
}

package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The person the home page opens on: the one the user chose to remember on the proxy splash
 * screen, kept per signed-in user for the life of the process.
 */
public final class HomePageButtons {

    private static final Map<String, String> rememberedPersonByUser = new HashMap<>();

    private HomePageButtons() {
    }

    public static void rememberPerson(UserContext userContext, IPEPerson person) {
        if (userContext == null || userContext.getUser() == null || person == null) {
            return;
        }
        synchronized (rememberedPersonByUser) {
            rememberedPersonByUser.put(userContext.getUser().getIdentifier(), person.getIdentifier());
        }
    }

    /** The remembered person when it is still in the user's person list, else null. */
    @Nullable
    public static IPEPerson getPresetPerson(UserContext userContext) {
        if (userContext == null || userContext.getUser() == null) {
            return null;
        }
        String personId;
        synchronized (rememberedPersonByUser) {
            personId = rememberedPersonByUser.get(userContext.getUser().getIdentifier());
        }
        List<IPEPerson> people = userContext.getPersonList();
        if (personId == null || people == null) {
            return null;
        }
        for (IPEPerson person : people) {
            if (personId.equals(person.getIdentifier())) {
                return person;
            }
        }
        return null;
    }

    /** The person a new home page view starts on; null lets the caller take the first person. */
    @Nullable
    public static IPEPerson getDefaultPerson(UserContext userContext) {
        return getPresetPerson(userContext);
    }

    /**
     * A transparent copy of the button in new colours, laid over it in the same parent, so that fading the copy in
     * recolours the button; the caller removes the copy when done.
     */
    public static CoreButton createRecoloredButton(Context context, CoreButton source, int toneColor, int iconColor) {
        CoreButton copy = new CoreButton(context, null, 0);
        copy.setTone(source.getTone());
        copy.setIcon(source.getIcon());
        copy.setCornerRadiiOverride(source.getCornerRadiiOverride());
        copy.setToneColorOverride(toneColor);
        copy.setIconColorOverride(iconColor);
        copy.setAlpha(0f);
        ((ViewGroup) source.getParent()).addView(copy, new ViewGroup.LayoutParams(source.getWidth(), source.getHeight()));
        copy.setX(source.getX());
        copy.setY(source.getY());
        return copy;
    }
}

package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.utilities.ValidationUtil;

import epic.mychart.android.library.general.WPUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmailValidator {
    private EmailValidator() { }

    /**
     * Validate whether an email String matches the standard email format or not
     * @param email String to be tested
     * @return the results of testing email against the EMAIL_PATTERN regex
     */
    public static boolean isValidEmail(String email) {
        // With this server feature, validation is done by the shared ValidationUtil, not the local
        // pattern.
        if(WPUser.hasFeature(EpicServicesAvailable2018.NEW_EMAIL_VALIDATE_API)) {
            return ValidationUtil.isValidEmail(email);
        }

        // Inside the character class, "+-/" is a range, so any character from '+' through '/' is
        // allowed, including ',' and '-'; the top-level domain must be 2 to 4 letters.
        final String EMAIL_PATTERN = "[A-Z0-9a-z!#$\\%&'*+-/=?^_`\\{|\\}~.]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        // A null email throws here.
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}

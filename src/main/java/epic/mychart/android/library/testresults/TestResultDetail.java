// A test result as its detail shows it: name, result date, the providers a question about it goes to, and the organization it comes from.
package epic.mychart.android.library.testresults;

import java.util.ArrayList;
import java.util.Date;

import epic.mychart.android.library.messages.MessageRecipient;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class TestResultDetail {

    /**
     * The providers a message about the result may be sent to.
     */
    public static class ProviderInfo {
        private final ArrayList<MessageRecipient> providers;

        public ProviderInfo(ArrayList<MessageRecipient> providers) {
            this.providers = providers;
        }

        public ArrayList<MessageRecipient> getProviders() {
            return providers;
        }
    }

    private final String name;
    private final Date resultDate;
    private final boolean dateOnly;
    private final ProviderInfo providerInfo;
    private final OrganizationInfo organization;

    /**
     * @param dateOnly true when the result has a date but no time of day
     */
    public TestResultDetail(String name, Date resultDate, boolean dateOnly, ProviderInfo providerInfo, OrganizationInfo organization) {
        this.name = name;
        this.resultDate = resultDate;
        this.dateOnly = dateOnly;
        this.providerInfo = providerInfo;
        this.organization = organization;
    }

    public String getName() {
        return name;
    }

    public Date getResultDate() {
        return resultDate;
    }

    public boolean isDateOnly() {
        return dateOnly;
    }

    public ProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }
}

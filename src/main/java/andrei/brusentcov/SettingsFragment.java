/*
 * Loads the preference screen from Xmls.preferences, then wires the privacy-policy entry and the
 * GDPR category according to GdprUtils.isGdprHidden. The static consentForm is shared by every
 * instance; it must be assigned before preferences are created, or the GDPR step stops early and
 * the form is never shown.
 */
package andrei.brusentcov;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import consent.ConsentForm;

import res.Strings;
import res.Xmls;

import gdpr.GdprUtils;

import util.Links;

public class SettingsFragment extends PreferenceFragmentCompat {
    public static ConsentForm consentForm;

    /**
     * The result of the "SETTINGS_FRAGMENT" tag lookup is cast directly, so a null result stays
     * null.
     */
    public static SettingsFragment findFragment(AppCompatActivity activity) {
        return (SettingsFragment) activity.a0().g0("SETTINGS_FRAGMENT");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(Xmls.preferences, rootKey);
        // Runs after inflation because setupGdprPreference relies on findPreference locating keys
        // from the loaded XML.
        setupGdprPreference();
    }

    private void setupPrivacyPolicy(AppCompatActivity activity, boolean hidePreference) {
        Preference preference = findPreference("PRIVACY_POLICY");
        if (preference == null) return;

        // When hidePreference is true the entry gets x0(false), but its click listener is still
        // attached below.
        if (hidePreference) {
            preference.x0(false);
        }

        preference.setOnPreferenceClickListener(clicked -> onPrivacyPolicyClicked(activity, clicked));
    }

    private boolean onPrivacyPolicyClicked(AppCompatActivity activity, Preference preference) {
        openPrivacyPolicy(activity);
        // Returning false tells the androidx preference framework that the click was not consumed,
        // so default handling still runs.
        return false;
    }

    private void openPrivacyPolicy(Context context) {
        String privacyPolicyUrl = "http://" + context.getString(Strings.privacy_policy_host);
        Links.open(context, privacyPolicyUrl);
    }

    public void setupGdprPreference() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Without an attached activity nothing is set up, the privacy-policy entry included.
        if (activity == null) return;
        boolean consentStatus = GdprUtils.isGdprHidden(activity);

        // Done before the category and consentForm checks, so the privacy entry is configured even
        // when those checks return early.
        setupPrivacyPolicy(activity, consentStatus);

        PreferenceCategory category = (PreferenceCategory) findPreference("GDPR_PREFERENCE_CATEGORY");
        if (category == null) return;
        if (consentForm == null) return;

        // Hidden GDPR gives x0(false) and no form. Otherwise the category gets x0(true) and the
        // consent form is shown each time this public method runs.
        if (consentStatus) {
            category.x0(false);
        } else {
            category.x0(true);
            consentForm.show(activity, this);
        }
    }
}

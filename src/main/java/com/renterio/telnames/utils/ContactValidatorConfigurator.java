/*
 * Builds a fresh ValidatorChain on each call from the contact type: a not-empty check always comes
 * first, then at most one format check chosen by the switch, each validator carrying an error text
 * looked up from resources. Phone-like types share one pattern, web types share UrlValidator but
 * differ in message, and types not listed get only the empty check.
 */
package com.renterio.telnames.utils;

import android.util.Patterns;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.model.ContactRecordCategory;
import com.renterio.telnames.text.validate.Validator;
import com.renterio.telnames.text.validate.ValidatorChain;
import com.renterio.telnames.text.validate.validator.NotEmptyValidator;
import com.renterio.telnames.text.validate.validator.RegexValidator;
import com.renterio.telnames.text.validate.validator.UrlValidator;
import com.cyvafen.tel.R;

/**
 * Builds the validation rules for the value of a contact of each category. Every chain first
 * rejects an empty value and stops there.
 */
public class ContactValidatorConfigurator {

    /**
     * International form only: EditContactInfoActivity rewrites a number that fails this with the
     * chosen country prefix.
     */
    private static final String PHONE_PATTERN = "^\\+[0-9]+$";
    /**
     * One or more non-whitespace characters, so a name with a space fails.
     */
    private static final String SKYPE_PATTERN = "^\\S+$";
    private static final String FTP_PATTERN = "^(?i:ftp://)?[^\\s/]+\\.[^\\s/]+(/\\S*)?$";
    /**
     * A domain name; the trailing dot that is stored with it may already be typed.
     */
    private static final String TEL_LINK_PATTERN = "^([A-Za-z0-9-]+\\.)+[A-Za-z0-9-]+\\.?$";

    public static ValidatorChain createValidatorFor(ContactRecordCategory.Type aType) {
        ValidatorChain chain = new ValidatorChain();
        chain.addValidator(withMessage(new NotEmptyValidator(true), R.string.validator_error_empty_field));

        switch (aType) {
            case PHONE:
            case MOBILE:
            case SMS:
            case FAX:
                chain.addValidator(withMessage(new RegexValidator(PHONE_PATTERN, true), R.string.error_phone_url));
                break;
            case EMAIL:
                // Reuses the platform's email pattern text as a plain regex.
                chain.addValidator(withMessage(new RegexValidator(Patterns.EMAIL_ADDRESS.pattern(), true), R.string.error_email_url));
                break;
            case WEB_PAGE:
            case WEB_LINK:
                chain.addValidator(withMessage(new UrlValidator(true), R.string.error_website_url));
                break;
            case SECURE_WEB:
                chain.addValidator(withMessage(new UrlValidator(true), R.string.error_secure_website_url));
                break;
            case FACEBOOK:
                chain.addValidator(withMessage(new UrlValidator(true), R.string.error_facebook_url));
                break;
            case LINKEDIN:
                chain.addValidator(withMessage(new UrlValidator(true), R.string.error_linkedin_url));
                break;
            case TWITTER:
                chain.addValidator(withMessage(new UrlValidator(true), R.string.error_twitter_url));
                break;
            case GOOGLE_PLUS:
                chain.addValidator(withMessage(new UrlValidator(true), R.string.error_googleplus_url));
                break;
            case SKYPE:
                chain.addValidator(withMessage(new RegexValidator(SKYPE_PATTERN, true), R.string.error_skype_url));
                break;
            case FTP:
                chain.addValidator(withMessage(new RegexValidator(FTP_PATTERN, true), R.string.error_ftp_url));
                break;
            case TEL_LINK:
                // "a.b" and "a.b." pass; "a" and "a..b" fail, since every label needs one or more
                // letters, digits or hyphens.
                chain.addValidator(withMessage(new RegexValidator(TEL_LINK_PATTERN, true), R.string.error_tel_link));
                break;
            default:
                break;
        }
        return chain;
    }

    private static Validator withMessage(Validator aValidator, int aMessageId) {
        // The text is resolved when the chain is built, so the application context must be
        // available by then and the text stays in the language current at that moment.
        aValidator.setErrorMessage(TelnamesApp.getAppContext().getString(aMessageId));
        return aValidator;
    }
}

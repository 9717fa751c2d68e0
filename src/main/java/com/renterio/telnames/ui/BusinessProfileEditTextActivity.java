/*
 * Edits the text of one business profile field, which arrives as "original_object" in the "bundle"
 * extra, with the delete action hidden. Accept returns the typed text, or signals a delete when an
 * existing value is cleared.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renterio.telnames.model.KeywordField;
import com.cyvafen.tel.R;

public class BusinessProfileEditTextActivity extends EditTextActivity {

    protected KeywordField mToBeEdited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        initResource(bundle);
        hideDeleteAction();
    }

    private void initResource(Bundle bundle) {
        if (bundle!=null) {
            mToBeEdited = (KeywordField) bundle.getSerializable("original_object");
        } else {
            finish();
        }
    }

    @Override
	protected void acceptActionPressed() {
        String txt = mEditText.getText().toString();
        // Non-empty text goes back as "text" with RESULT_OK, which the caller saves or adds.
        if (!TextUtils.isEmpty(txt)) {
            Intent intent = new Intent();
            intent.putExtra("text", txt);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Clearing a field that started empty is refused with an error and the editor stays
            // open. Clearing one that had text returns RESULT_DELETED together with the field, so
            // the caller can delete it.
            if (TextUtils.isEmpty(mOriginalText)) {
                mEditText.setError(getResources().getString(R.string.error_empty_value));
            } else {
                Intent intent = new Intent();
                intent.putExtra("original_object", mToBeEdited);
                setResult(RESULT_DELETED, intent);
                finish();
            }
        }
    }
}

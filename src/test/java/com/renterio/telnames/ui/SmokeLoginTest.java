package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import org.junit.Test;
import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;
import android.widget.TextView;

public class SmokeLoginTest extends JobTestSupport {
    @Test
    public void hub() {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        assertEquals(DOMAIN, ((TextView) hub.findViewById(R.id.welcome_domain_name)).getText().toString());
    }
}

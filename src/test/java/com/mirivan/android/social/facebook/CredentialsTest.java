/*
 * Round-trips Facebook and Twitter credentials through each module's save, restore and clear
 * helpers on the Robolectric application context. It also checks that the OAuth callback URLs are
 * parsed from the fragment for Facebook and from the query for Twitter, and that a Graph error
 * body comes back as a FacebookShareException.
 */
package com.mirivan.android.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.mirivan.android.social.twitter.util.TwitterUtil;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void facebookTokenIsSavedRestoredAndCleared() {
        FacebookClient client = new FacebookClient("app");
        client.setAccessToken("token");
        // The lifetime is given as a string of seconds, and the client keeps its own expiry value
        // derived from it.
        client.setAccessExpiresIn("3600");
        FacebookUtils.saveCredentials(context, client);

        FacebookClient restored = new FacebookClient("app");
        FacebookUtils.restoreCredentials(context, restored);
        assertEquals("token", restored.getAccessToken());
        // The restored expiry must equal the one the first client computed, not be recomputed from
        // 3600 at restore time.
        assertEquals(client.getAccessExpires(), restored.getAccessExpires());
        assertTrue(restored.isLogged());

        FacebookUtils.clearCredentials(context);
        // Restores into the same client that already holds a token. Clearing must reset it to a
        // null token and an expiry of 0, not leave the old values.
        FacebookUtils.restoreCredentials(context, restored);
        assertNull(restored.getAccessToken());
        assertEquals(0, restored.getAccessExpires());
        assertFalse(restored.isLogged());
    }

    @Test
    public void twitterTokenIsSavedRestoredAndCleared() {
        CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer("key", "secret");
        consumer.setTokenWithSecret("token", "token secret");
        TwitterUtil.saveCredentials(context, consumer);

        CommonsHttpOAuthConsumer restored = new CommonsHttpOAuthConsumer("key", "secret");
        TwitterUtil.restoreCredentials(context, restored);
        assertEquals("token", restored.getToken());
        assertEquals("token secret", restored.getTokenSecret());

        TwitterUtil.clearCredentials(context);
        TwitterUtil.restoreCredentials(context, restored);
        assertNull(restored.getToken());
        // Restoring into a null consumer must return without throwing.
        TwitterUtil.restoreCredentials(context, null);
    }

    @Test
    public void theOAuthCallbacksAreReadFromQueryAndFragment() {
        // Facebook's values come after the '#', and they are percent-decoded: a%2Fb comes back as
        // a/b.
        Bundle facebook = FacebookUtils.parseUrl("http://success#access_token=a%2Fb&expires_in=3600");
        assertEquals("a/b", facebook.getString("access_token"));
        assertEquals("3600", facebook.getString("expires_in"));

        // Twitter's values come from the query string after the '?'.
        Bundle twitter = TwitterUtil.parseUrl("http://success?oauth_token=t&oauth_verifier=v");
        assertEquals("v", twitter.getString("oauth_verifier"));
    }

    @Test
    public void aGraphErrorBodyIsThrownWithItsMessage() throws Exception {
        try {
            // A body with an error object must throw, using the error's message as the exception
            // message.
            FacebookUtils.parseJson("{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid token\"}}");
            throw new AssertionError("an error body must throw");
        } catch (FacebookShareException e) {
            assertEquals("Invalid token", e.getMessage());
        }
        // A body without an error is returned, and its fields can be read.
        assertEquals("1", FacebookUtils.parseJson("{\"id\":\"1\"}").getString("id"));
    }
}

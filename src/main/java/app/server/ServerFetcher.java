/*
 * Fetches data over HTTP with Volley, and each call builds its own request queue from the app
 * context. fetchConfig downloads JSON, takes one Base64-encoded field, decodes it, applies a fixed
 * text replacement and passes the string to a StringCallback. fetchServerInfo requests a URL made
 * of the given base URL, a fixed path segment and the uuid. It copies nine string fields of the
 * JSON reply into a ConfigPayload for a ServerInfoCallback. Each request ends in exactly one
 * onSuccess or onError call, which Volley delivers on the main thread.
 */
package app.server;

import android.text.TextUtils;
import android.util.Base64;

import app.config2.ConfigPayload;
import app.format.LongFormatter;
import app.openconnect.AppContext;
import app.util.SafeJson;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ServerFetcher
{
    public static void fetchConfig(final StringCallback callback)
    {
        RequestQueue queue = Volley.newRequestQueue(AppContext.getContext());

        String url = LongFormatter.format(-77774670360262L);

        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String result)
            {
                // When SafeJson reports the reply invalid, the callback gets an error and nothing
                // is decoded.
                SafeJson json = new SafeJson(result);

                if (json.isInvalid())
                {
                    callback.onError(LongFormatter.format(-77688771014342L));
                    return;
                }

                String content = json.getString(LongFormatter.format(-77693065981638L));

                // TextUtils.isEmpty treats a null field and an empty string the same, so both end
                // as an error.
                if (TextUtils.isEmpty(content))
                {
                    callback.onError(LongFormatter.format(-77727425720006L));
                    return;
                }

                // Base64.DEFAULT accepts line breaks in the input. The decoded bytes become a
                // String in the platform default charset, which is UTF-8 on Android.
                content = new String(Base64.decode(content, Base64.DEFAULT));

                // Every occurrence of one fixed string is replaced by another before the text
                // reaches the callback.
                content = content.replace(
                    LongFormatter.format(-77731720687302L),
                    LongFormatter.format(-77740310621894L));

                callback.onSuccess(content);
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network and HTTP failures all map to one fixed message, and the VolleyError
                // details are not passed on.
                callback.onError(LongFormatter.format(-77744605589190L));
            }
        }));
    }

    public static void fetchServerInfo(String configApiUrl, String uuid, final ServerInfoCallback callback)
    {
        RequestQueue queue = Volley.newRequestQueue(AppContext.getContext());

        // The uuid is appended as given, with no URL encoding.
        String url = configApiUrl + LongFormatter.format(-77748900556486L) + uuid;

        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String result)
            {
                ConfigPayload payload = new ConfigPayload();
                SafeJson json = new SafeJson(result);

                if (json.isInvalid())
                {
                    callback.onError(LongFormatter.format(-77422483041990L));
                    return;
                }

                // Each setter takes the value of one fixed JSON key, and the payload is passed on
                // even when some keys are absent.
                payload.setAddress(json.getString(LongFormatter.format(-77426778009286L)));
                payload.setRegion(json.getString(LongFormatter.format(-77448252845766L)));
                payload.setCountry(json.getString(LongFormatter.format(-77482612584134L)));
                payload.setCity(json.getString(LongFormatter.format(-77534152191686L)));
                payload.setProvider(json.getString(LongFormatter.format(-77551332060870L)));
                payload.setOrganisation(json.getString(LongFormatter.format(-77577101864646L)));
                payload.setTimeZone(json.getString(LongFormatter.format(-77594281733830L)));
                payload.setUserId(json.getString(LongFormatter.format(-77611461603014L)));
                payload.setDeviceId(json.getString(LongFormatter.format(-77641526374086L)));

                callback.onSuccess(payload);
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                callback.onError(LongFormatter.format(-77684476047046L));
            }
        });

        // With caching off, every call goes to the server instead of returning a stored earlier
        // reply.
        request.setShouldCache(false);
        queue.add(request);
    }
}

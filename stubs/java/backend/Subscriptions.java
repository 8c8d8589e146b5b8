// Stand-in for the backend's purchase verification (the db function "verify_purchase" of Backend):
// it checks a subscription purchase against Play's product records, here the Play Billing
// stand-in's catalogue (billing/catalogue.json), and answers when the subscription ends.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

final class Subscriptions {
    /** Payment states of the answer: the free trial runs, or the period is paid. */
    static final int PAID = 1, FREE_TRIAL = 2;

    /** Each purchase token verified so far, with the user who claimed it. */
    private static final Map<String, String> owners = new HashMap<>();

    private Subscriptions() {
    }

    /**
     * A known subscription SKU, a token that no other user claimed and a purchase time not in the
     * future pass. The subscription renews each period from the end of its free trial, so it ends
     * at the first period end after now (the trial's end while the trial runs).
     */
    static JSONObject verify(String userId, JSONObject req) throws JSONException, IOException {
        String token = req.optString("purchase_token");
        if (token.isEmpty()) throw new IllegalArgumentException("purchase token missing");
        JSONObject product = product(req.optString("sku"));
        String owner = owners.get(token);
        if (owner != null && !owner.equals(userId)) throw new IllegalArgumentException("purchase claimed by another user");
        long now = System.currentTimeMillis();
        long bought = req.getLong("purchase_time");
        if (bought > now) throw new IllegalArgumentException("purchase time in the future");

        ZonedDateTime paidFrom = Instant.ofEpochMilli(bought).atZone(ZoneOffset.UTC);
        String trial = product.optString("freeTrialPeriod");
        if (!trial.isEmpty()) paidFrom = paidFrom.plus(Period.parse(trial));
        Period period = Period.parse(product.getString("subscriptionPeriod"));
        ZonedDateTime end = paidFrom;
        while (end.toInstant().toEpochMilli() <= now) end = end.plus(period);

        owners.put(token, userId);
        return new JSONObject().put("sku", product.getString("sku"))
                .put("expiry_date", end.toInstant().toEpochMilli())
                .put("payment_state", now < paidFrom.toInstant().toEpochMilli() ? FREE_TRIAL : PAID);
    }

    private static JSONObject product(String sku) throws JSONException, IOException {
        try (InputStream in = Subscriptions.class.getResourceAsStream("/billing/catalogue.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                if (product.getString("sku").equals(sku) && product.getString("type").equals("subs")) return product;
            }
        }
        throw new IllegalArgumentException("no such subscription: " + sku);
    }
}

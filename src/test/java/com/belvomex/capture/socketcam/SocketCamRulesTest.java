/*
 * Checks three SocketCam rules without a service. They are how Convert maps barcode formats to
 * data source ids and back, how the two preference stores read and write, and how
 * SocketCamRpcClient numbers its polling requests.
 */
package com.belvomex.capture.socketcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.belvomex.capture.socketcam.client.Convert;
import com.belvomex.capture.socketcam.rpc.SocketCamRpcClient;
import com.belvomex.capture.socketcam.utilities.CaptureSharedPreferences;
import com.belvomex.capture.socketcam.utilities.DataSourceSharedPreference;
import com.google.zxing.BarcodeFormat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketCamRulesTest {

    @Test
    public void convertMapsFormatsAndDataSourcesBothWays() {
        // The id that RSS_14 maps to serves as the not-specified id; UPC_EAN_EXTENSION shares it,
        // and every other format maps back to itself.
        int notSpecified = Convert.toDataSourceId("RSS_14");
        for (BarcodeFormat format : BarcodeFormat.values()) {
            int dataSource = Convert.toDataSourceId(format.name());
            if (format == BarcodeFormat.RSS_14 || format == BarcodeFormat.UPC_EAN_EXTENSION) {
                assertEquals(notSpecified, dataSource);
            } else {
                assertSame(format, Convert.toBarcodeFormat(dataSource));
            }
        }
        assertNull(Convert.toBarcodeFormat(notSpecified));
        // Neither the shared id nor an unknown id such as 9999 maps back to a format.
        assertNull(Convert.toBarcodeFormat(9999));
    }

    @Test
    public void preferencesKeepLowByteAndParseJsonUntilFirstBadValue() {
        Context context = RuntimeEnvironment.getApplication();
        CaptureSharedPreferences capture = new CaptureSharedPreferences(context);
        assertEquals(-1, capture.get("SocketCamStatus", (byte) -1));
        capture.set("SocketCamStatus", 300);
        // An int keeps only its low byte: 300 is 0x12C, whose low byte 0x2C is 44.
        assertEquals(44, capture.get("SocketCamStatus", (byte) 0));
        capture.set("SocketCamStatus", (byte) -3);
        // A negative byte reads back as -3 even when it is read with an int default.
        assertEquals(-3, capture.get("SocketCamStatus", 0));

        DataSourceSharedPreference dataSources = new DataSourceSharedPreference(context);
        HashMap<String, Integer> fallback = new HashMap<>(Map.of("x", 9));
        // A missing key returns the very fallback object, not a copy.
        assertSame(fallback, dataSources.get("cam", fallback));
        dataSources.set("cam", new HashMap<>());
        // An empty stored map reads back as empty instead of falling back.
        assertEquals(Map.of(), dataSources.get("cam", fallback));
        dataSources.set("cam", new HashMap<>(Map.of("13", 2)));
        assertEquals(Map.of("13", 2), dataSources.get("cam", fallback));
        // Raw JSON is written straight into the store's preferences file, bypassing set.
        context.getSharedPreferences("DataSourceSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("cam", "{\"1\":1,\"2\":\"off\",\"3\":3}").commit();
        // Parsing stops at the first value that is not an int: "1" is kept, "off" ends the parse,
        // and "3" after it is dropped.
        assertEquals(Map.of("1", 1), dataSources.get("cam", fallback));
    }

    @Test
    public void requestIdsAreOddAndWrapAfter999() throws Exception {
        SocketCamRpcClient client = new SocketCamRpcClient.Builder().build();
        JSONObject first = new JSONObject(client.getPollingRequest());
        assertEquals("2.0", first.getString("jsonrpc"));
        assertEquals("troywaitforrequest", first.getString("method"));
        assertEquals(0, first.getJSONObject("params").getInt("handle"));
        int id = first.getInt("id");
        // The first request carries id 3; later ones climb by 2 up to 999, then the count wraps to
        // 1 and goes on with 3.
        assertEquals(3, id);
        for (int expected = 5; expected <= 999; expected += 2) {
            id = new JSONObject(client.getPollingRequest()).getInt("id");
            assertEquals(expected, id);
        }
        assertEquals(1, new JSONObject(client.getPollingRequest()).getInt("id"));
        assertEquals(3, new JSONObject(client.getPollingRequest()).getInt("id"));
    }
}

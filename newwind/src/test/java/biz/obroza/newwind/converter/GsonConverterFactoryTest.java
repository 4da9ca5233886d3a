/*
 * Checks the response converter for RespLogin. A body with code 0 is parsed into the object, and
 * any other code becomes an ApiException carrying the body's code and msg.
 */
package biz.obroza.newwind.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import biz.obroza.newwind.error.ApiException;
import biz.obroza.newwind.model.resp.RespLogin;
import com.google.gson.Gson;
import java.lang.annotation.Annotation;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Converter;

public class GsonConverterFactoryTest {
    /**
     * Built for RespLogin directly, with no annotations and no Retrofit instance, so the converter
     * runs without any network.
     */
    private final Converter<ResponseBody, ?> converter = GsonConverterFactory.create(new Gson())
            .responseBodyConverter(RespLogin.class, new Annotation[0], null);

    private static ResponseBody body(String json) {
        return ResponseBody.create(MediaType.parse("application/json"), json);
    }

    @Test
    public void zeroCodeGivesTheData() throws Exception {
        // The token sits at the top level of the same JSON object as code and msg.
        RespLogin login = (RespLogin) converter.convert(body("{\"code\":0,\"msg\":\"ok\",\"userToken\":\"t1\"}"));
        assertEquals("t1", login.userToken);
    }

    @Test
    public void nonZeroCodeThrowsApiExceptionWithCodeAndMessage() throws Exception {
        try {
            converter.convert(body("{\"code\":3,\"msg\":\"密码错误\"}"));
            fail();
        } catch (ApiException e) {
            assertEquals(3, e.code);
            assertEquals("密码错误", e.message);
        }
    }
}

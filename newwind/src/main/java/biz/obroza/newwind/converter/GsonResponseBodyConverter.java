/*
 * Turns a reply body into the declared type, but first reads only its code and msg and throws
 * ApiException when the code is not zero.
 */
package biz.obroza.newwind.converter;

import okhttp3.ResponseBody;

import biz.obroza.newwind.error.ApiException;
import biz.obroza.newwind.model.resp.RespHttpResponse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T result;
        // The body is read once into a String so that the same JSON can be parsed twice.
        String json = value.string();
        RespHttpResponse respBase = gson.fromJson(json, RespHttpResponse.class);
        if (respBase.code != 0) {
            // For example, {"code":3,"msg":"x"} throws ApiException(3, "x"), and the declared type
            // is never parsed.
            throw new ApiException(respBase.code, respBase.msg);
        } else {
            result = gson.fromJson(json, type);
        }
        return result;
    }
}

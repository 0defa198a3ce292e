/*
 * Builds the shared JSON mapper and the base Retrofit instance once, when the class loads. The
 * mapper handles Joda times and leaves out a back reference. The Retrofit instance uses the mapper
 * with RxJava 2 call adapters, so subclasses can derive their services from it.
 */
package de.ixvoza.mobiletv.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.DateUtils;

import org.joda.time.DateTime;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared by the API facades. The base URLs are read once, when this class is loaded: the system
 * properties mobiletv.smw.url and mobiletv.dnsnet.url override the constants.
 */
public abstract class ApiManager {

    /**
     * Joda times travel as ISO-8601 strings with offset and without millis, e.g.
     * 2000-01-01T20:15:00+01:00. Show.channel points back to the channel that holds the show, so
     * it is left out when writing.
     */
    public static final Gson sGson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (src, type, context) -> new JsonPrimitive(DateUtils.printIsoDateTime(src)))
            .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) -> DateUtils.parseIsoDateTime(json.getAsString()))
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                // The channel field is skipped only when writing; reading JSON still fills it when
                // present.
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaringClass() == Show.class && f.getName().equals("channel");
                }

                // No whole class is skipped.
                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /**
     * Must stay after sGson: static fields initialise in text order, and placed earlier this line
     * would pass a null Gson to the converter.
     */
    protected static final Retrofit sSmwAdapter = new Retrofit.Builder()
            .baseUrl(System.getProperty("mobiletv.smw.url", Constants.SMWUrl))
            .addConverterFactory(GsonConverterFactory.create(sGson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

}

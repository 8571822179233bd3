/*
 * Declares the shop server's three endpoints as Retrofit calls that return RxJava Observables, and
 * derives every page address from one base URL. That base is the system property fxmall.server,
 * read again on each call. Setting the property before a request or page load therefore redirects
 * all of them, which is how the start command and the tests reach the stub server. The tab pages
 * are that base plus home.html, cart.html or mine.html.
 */
package com.quarinor.fxmall.api;

import com.quarinor.fxmall.models.VersionBean;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;

/**
 * The shop server's Retrofit service and its addresses. The server's address is one setting, the
 * system property "fxmall.server"; the start and the tests point it at the stub server.
 */
public interface ApiService {
    /**
     * Interface fields are implicitly public static final, so these single instances are shared by
     * every user of ApiService.
     */
    UrlConfig urlConfig = new UrlConfig();
    Companion Companion = new Companion();

    // Splash settings: image, ad link and countdown.
    @GET("api/hybrid_app_setting")
    Observable<ResponseBody> getHybridAppSetting();

    // Version check: version, version_name, need_update, down_url, last_modify.
    @GET("api/v_update")
    Observable<ResponseBody> getVUpdate();

    // App settings: the host and the menu links.
    @GET("api/version_info")
    Observable<VersionBean> getVersionInfo();

    final class UrlConfig {
        public String getBaseUrl() {
            // Nothing is cached, so a property set after class loading still takes effect; the
            // value must end with a slash, because page names are appended to it directly.
            return System.getProperty("fxmall.server", "http://YOUR_SHOP_SERVER/");
        }

        /**
         * The shop's pages lie under this address.
         */
        public String getVersionInfo() {
            return getBaseUrl();
        }
    }

    final class Companion {
        public String getHybridAppSetting() {
            return urlConfig.getBaseUrl();
        }

        public String getHOME_URL() {
            // For a base ending in "/", this yields base + "home.html"; without that slash the
            // host and the page name would run together.
            return urlConfig.getBaseUrl() + "home.html";
        }

        public String getCART_URL() {
            return urlConfig.getBaseUrl() + "cart.html";
        }

        public String getMINE_URL() {
            return urlConfig.getBaseUrl() + "mine.html";
        }
    }
}

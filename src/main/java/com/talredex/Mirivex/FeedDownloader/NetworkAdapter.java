package com.talredex.Mirivex.FeedDownloader;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.mirivex.groupchat.mvp.repository.NetworkApi;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.Cache;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 ****************************************************************************
 * NetworkAdapter comments :
 *  Network adapter builds the HTTP client used for passing the data
 *
 ****************************************************************************
 */
public class NetworkAdapter
{
	private static Cache sResponseCache;

	private static synchronized Cache getResponseCache(final File cacheDir)
	{
		if (sResponseCache == null || !sResponseCache.directory().equals(cacheDir))
		{
			sResponseCache = new Cache(cacheDir, 10 * 1024 * 1024);
		}
		return sResponseCache;
	}

	/**
	 * Builds a new client on every call, so each caller gets its own settings. Both timeouts are
	 * fixed at 100 seconds; time only controls caching.
	 */
	public static OkHttpClient getOkHttpClient(final Context context,
													  final int time)
	{
		try
		{
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			// Accepts the session if its certificate is valid for the host being connected to
			builder.hostnameVerifier((hostname, session) ->
					{
						HostnameVerifier hv = HttpsURLConnection
								.getDefaultHostnameVerifier();
						return hv.verify(hostname, session);
					}
			);

			builder.connectTimeout(100, TimeUnit.SECONDS)
					.readTimeout(100, TimeUnit.SECONDS);
			// The cookies the server sets go to the app's cookie handler, from which web screens take the session.
			builder.cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()));
			// A response cache is attached only when time > 0, so a client built with 0 or less
			// has a null cache().
			if(time > 0)
			{
				File mHTTPCacheDir = new File(context.getCacheDir(), "responses");
				// The cache holds up to 10 * 1024 * 1024 = 10,485,760 bytes in the "responses"
				// folder under the app cache directory.
				builder.cache(getResponseCache(mHTTPCacheDir)).addNetworkInterceptor(chain ->
				{
					// Runs as a network interceptor, so it rewrites the server's Cache-Control
					// header before the response is stored. The cache then uses this header
					// instead of the server's own.
					Response originalResponse = chain.proceed(chain.request());
					if (Utils.getConnectionStatus(ApplicationController.getContext()) != 3)
					{
						return originalResponse.newBuilder()
								.header("Cache-Control", "public, max-age=" + time)
								.build();
					}
					else
					{
						// When the connection status is exactly 3, stored responses are marked as
						// cache-only and usable while up to 2419200 seconds stale.
						return originalResponse.newBuilder()
								.header("Cache-Control",
										"public, only-if-cached, max-stale=" + 2419200)
								.build();
					}
				});
			}

			return builder.build();
		}
		catch (Exception e)
		{
			// Wraps any failure unchecked, so callers need no checked exception handling.
			throw new RuntimeException(e);
		}
	}

	public static NetworkApi getNetworkApi()
	{
		// Defaults to a 300-second (five-minute) cache lifetime.
		return getNetworkApi(300);
	}

	public static NetworkApi getNetworkApi(final int cacheTimeInSecs)
	{
		// Locks the class so that deleting the cache and resetting clearCache cannot interleave
		// between threads.
		synchronized (NetworkAdapter.class)
		{
			final Context context = ApplicationController.getContext();
			// Retrofit needs a base URL ending in "/", so one is appended after the feed version.
			final String api = context.getString(R.string.baseFeedUrl) + context.getString(R.string.feed_version) + "/";

			try
			{
				if(ApplicationController.clearCache)
				{
					// Builds a throwaway client only to reach the shared cache. With
					// cacheTimeInSecs <= 0 there is no cache and requireNonNull throws.
					Objects.requireNonNull(getOkHttpClient(context, cacheTimeInSecs).cache()).evictAll();
					// Reset only after eviction succeeds, so an IOException leaves the flag set and
					// the next call tries again.
					ApplicationController.clearCache = false;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			final OkHttpClient client = getOkHttpClient(context, cacheTimeInSecs);
			return new Retrofit.Builder()
					.baseUrl(api)
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.addConverterFactory(ScalarsConverterFactory.create())
					.client(client)
					.build().create(NetworkApi.class);
		}
	}
}

/*
 * Sends HTTP requests that can fall back across several candidate URLs and estimates their traffic
 * size. fetchWithFallback gets candidate URLs from the RequestReporter that ReporterRegistry holds
 * for the URL. It tries each candidate through a UrlBuilder and returns the first non-empty
 * response. Each attempt is reported as success or failure, with its elapsed time and its
 * estimated size. QueryUrlRequest is the priority-1 builder: it appends the parameters as a query
 * string and calls HttpClientUtil.httpGet. estimateRequestSize chooses the GET or POST formula
 * from the builder's priority.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpRequestHelper {
    /**
     * Priority 1 makes estimateRequestSize use the GET formula for this builder.
     */
    public static class QueryUrlRequest extends UrlBuilder {
        public QueryUrlRequest() {
            super(1);
        }

        @Override
        public String buildUrl(Context appContext, String reqUrl, List<NameValuePair> params) throws MalformedURLException {
            URL url;
            // Null params leave the URL untouched; otherwise Uri.Builder encodes and appends each
            // name/value pair.
            if (params == null) {
                url = new URL(reqUrl);
            } else {
                final Uri.Builder urlBuilder = Uri.parse(reqUrl).buildUpon();
                for (NameValuePair eachPair : params) {
                    urlBuilder.appendQueryParameter(eachPair.getName(), eachPair.getValue());
                }
                url = new URL(urlBuilder.toString());
            }
            return HttpClientUtil.httpGet(appContext, url);
        }
    }

    // Size estimate: the lengths plus a fixed and a per-1448-byte overhead
    public static int estimateGetSize(final int urlLength, final int bodyLength) {
        // Integer division makes the overhead step by 132 every 1448 bytes, e.g. url 50 and body
        // 1000 give 0*132+1080+1050=2130, while body 2000 gives 1*132+1080+2050=3262.
        return (bodyLength + 243) / 1448 * 132 + 1080 + urlLength + bodyLength;
    }

    public static int estimatePostSize(final int urlLength, final int paramsLength, final int bodyLength) {
        // POST analogue, with the step driven by parameter length, e.g. params 1300, url 40 and
        // body 500 give 1*132+1011+1840=2983.
        return (paramsLength + 200) / 1448 * 132 + 1011 + paramsLength + urlLength + bodyLength;
    }

    public static String fetchUrl(Context appContext, String reqUrl, List<NameValuePair> params) {
        // Uses the query-string builder with reporting enabled.
        return fetchWithFallback(appContext, reqUrl, params, new QueryUrlRequest(), true);
    }

    public static String fetchWithFallback(Context appContext, String reqUrl, List<NameValuePair> params,
                                           UrlBuilder urlBuilder, boolean useReporter) {
        // Without a network no attempt is made and the result is null.
        if (HttpClientUtil.isNetworkAvailable(appContext)) {
            try {
                List<String> urlCandidates = new ArrayList<>();
                RequestReporter reporter = null;
                if (useReporter) {
                    // If there is no reporter, or useReporter is false, reqUrl is the only
                    // candidate and nothing is reported.
                    reporter = ReporterRegistry.getInstance().getReporter(reqUrl);
                    if (reporter != null) {
                        urlCandidates = reporter.getCandidateUrls(reqUrl);
                    }
                }

                // reqUrl is appended last unless the reporter already listed it, so it is tried
                // after the alternatives and never twice.
                if (!urlCandidates.contains(reqUrl)) {
                    urlCandidates.add(reqUrl);
                }

                String result = null;
                for (String candidateUrl : urlCandidates) {
                    // Each attempt gets a fresh copy, so a builder that changes the list cannot
                    // affect the next candidate.
                    List<NameValuePair> requestParams = (params != null)
                            ? new ArrayList<>(params) : null;

                    long start = System.currentTimeMillis();

                    try {
                        // A rejected candidate ends the whole loop and returns the previous
                        // attempt's result, which here is null or empty.
                        if (!urlBuilder.accept(appContext, candidateUrl, requestParams)) {
                            return result;
                        }
                        result = urlBuilder.buildUrl(appContext, candidateUrl, requestParams);

                        // An empty response counts as a failure, and the loop moves on to the next
                        // candidate.
                        if (!TextUtils.isEmpty(result)) {
                            if (reporter != null) {
                                reporter.reportSuccess(candidateUrl, System.currentTimeMillis() - start,
                                        estimateRequestSize(urlBuilder, candidateUrl, requestParams, result));
                            }
                            return result;
                        }

                        if (reporter != null) {
                            reporter.reportFailure(candidateUrl, System.currentTimeMillis() - start,
                                    estimateRequestSize(urlBuilder, candidateUrl, requestParams, result), null);
                        }
                    } catch (IOException e) {
                        // MalformedURLException is an IOException, so a bad candidate URL is
                        // reported here and the loop moves on to the next candidate.
                        if (reporter != null) {
                            reporter.reportFailure(candidateUrl, System.currentTimeMillis() - start,
                                    estimateRequestSize(urlBuilder, candidateUrl, requestParams, result), e);
                        }
                        e.printStackTrace();
                    }
                }
                // When every candidate fails, the last attempt's null or empty result is returned.
                return result;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static int utf8ByteLength(String text) {
        // Counts encoded bytes, not characters, e.g. "é" counts 2; null or empty gives 0.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException ignored) {
        }
        return 0;
    }

    public static int totalParamLength(List<NameValuePair> parameters) {
        int count = 0;
        // Sums the character counts of every non-empty name and value, then doubles the total,
        // e.g. name "id" and value "42" give 4*2=8.
        for (NameValuePair param : parameters) {
            if (!TextUtils.isEmpty(param.getName())) {
                count += param.getName().length();
            }
            if (!TextUtils.isEmpty(param.getValue())) {
                count += param.getValue().length();
            }
        }
        return count * 2;
    }

    public static int estimateRequestSize(UrlBuilder urlBuilder, String targetUrl, List<NameValuePair> params, String responseBody) {
        // Priority 1 uses the GET formula with the response's byte length, priority 2 uses the
        // POST formula with the parameter length, and any other priority yields -1.
        if (urlBuilder.getPriority() == 1) {
            return estimateGetSize(targetUrl.length(), utf8ByteLength(responseBody));
        } else if (urlBuilder.getPriority() == 2) {
            int totalParamsLen = totalParamLength(params);
            return estimatePostSize(targetUrl.length(), totalParamsLen, utf8ByteLength(responseBody));
        }
        return -1;
    }
}

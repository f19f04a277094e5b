/*
 * Wraps every DataSource made by a base factory. When the wrapper is opened, it adds any headers
 * HeaderCache holds for the request URL to the request's HTTP headers. The wrapped source then
 * opens the amended DataSpec. Every other DataSource call is passed straight to the wrapped
 * source. The cache lookup key is dataSpec.uri.toString().
 */
package com.norrivo.trackplayer;

import kotlin.jvm.internal.Intrinsics;

import trackplayer.models.HeaderCache;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import kotlin.collections.MapsKt;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

public final class HeaderInjectingDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseFactory;

    public HeaderInjectingDataSourceFactory(DataSource.Factory baseFactory) {
        Intrinsics.checkNotNullParameter(baseFactory, "baseFactory");
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {

        // Each call creates a new base source and a new wrapper, so no source is shared between
        // calls.
        DataSource dataSource = this.baseFactory.createDataSource();
        Intrinsics.checkNotNullExpressionValue(dataSource, "createDataSource(...)");

        return new HeaderInjectingDataSource(dataSource);
    }

    private static final class HeaderInjectingDataSource implements DataSource {

        private final DataSource delegate;

        public HeaderInjectingDataSource(DataSource delegate) {
            this.delegate = delegate;
            Intrinsics.checkNotNullParameter(delegate, "delegate");
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
            String url = dataSpec.uri.toString();
            Intrinsics.checkNotNullExpressionValue(url, "toString(...)");

            // A null result means no headers are cached for this URL, and the original DataSpec is
            // opened unchanged.
            Map headers = HeaderCache.INSTANCE.getHeaders(url);
            if (headers != null) {
                Map existingHeaders = dataSpec.httpRequestHeaders;
                Intrinsics.checkNotNullExpressionValue(existingHeaders, "httpRequestHeaders");

                // MapsKt.plus builds a new map in which cached entries replace request headers
                // with the same key. For example, request {Range: x, Auth: a} plus cache {Auth: b}
                // opens with {Range: x, Auth: b}.
                Map mergedHeaders = MapsKt.plus(existingHeaders, headers);
                // buildUpon carries over every other field of the spec, so only the headers differ
                // from the original.
                DataSpec updatedSpec = dataSpec.buildUpon().setHttpRequestHeaders(mergedHeaders).build();
                Intrinsics.checkNotNullExpressionValue(updatedSpec, "build(...)");

                return this.delegate.open(updatedSpec);
            } else {
                return this.delegate.open(dataSpec);
            }
        }

        @Override public void addTransferListener(TransferListener transferListener) {
            Intrinsics.checkNotNullParameter(transferListener, "transferListener");
            delegate.addTransferListener(transferListener);
        }

        @Override public int read(byte[] buffer, int offset, int length) throws IOException {
            Intrinsics.checkNotNullParameter(buffer, "buffer");
            return delegate.read(buffer, offset, length);
        }

        @Override public Uri getUri() {return delegate.getUri();}

        @Override public Map getResponseHeaders() {
            Map responseHeaders = delegate.getResponseHeaders();
            Intrinsics.checkNotNullExpressionValue(responseHeaders, "getResponseHeaders(...)");
            return responseHeaders;
        }

        @Override public void close() throws IOException { delegate.close(); }
    }
}

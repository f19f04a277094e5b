// Stand-in for media3's androidx.media3.datasource.TransferListener: told of a source's transfers.
package androidx.media3.datasource;

/**
 * It has no callbacks here, unlike media3's, so an implementation is told of nothing.
 */
public interface TransferListener {}

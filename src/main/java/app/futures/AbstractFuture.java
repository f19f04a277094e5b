/*
 * Base type for this package's futures, adding nothing to Future.
 */
package app.futures;

import java.util.concurrent.Future;

public abstract class AbstractFuture implements Future {}

/*
 * Shared RxJava Consumer; accept casts its argument to Throwable, so any other type throws
 * ClassCastException.
 */
package app.ui;

import io.reactivex.functions.Consumer;

public final class ErrorLogger implements Consumer {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Object obj) {
        Throwable throwable = (Throwable) obj;
    }
}

/*
 * Makes a new ErrorReportImpl on each get; InstanceHolder keeps one shared factory.
 */
package viewmodelkeys;

import javax.inject.Provider;

import app.report.ErrorReportImpl;

/** The app's reporter of handled errors. */
public final class ViewModelKeyFactory implements Provider {
    @Override
    public final Object get() {
        return new ErrorReportImpl();
    }

    public static final class InstanceHolder {
        /**
         * Created once, when the JVM first initializes the holder class.
         */
        public static final ViewModelKeyFactory INSTANCE = new ViewModelKeyFactory();
    }
}

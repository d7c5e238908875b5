package au.com.dalvetra.wt;

/**
 * Constants shared by every variant of the app.
 */
public interface Constants {
}

/*
 * Declares a cloneable call that exposes its HttpRequest and runs it through execute.
 */
package app.http;

public interface HttpCall extends Cloneable {
    HttpRequest getRequest();

    h_2_placeholder_never_used_marker execute();
}

/*
 * Contract for turning a widget action and its data into a StatusResult.
 */
package widget;

import app.request.StatusResult;

public interface WidgetRequestHandler {
   StatusResult handle(String action, Object data);
}

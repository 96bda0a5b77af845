/*
 * Lazily created singleton that maps integer ids to widget request handlers; the constructor
 * registers a WidgetDataSender under id 1, and getHandler returns null for ids with no entry.
 */
package widget;

import androidx.annotation.Nullable;

import java.util.HashMap;

public class WidgetHandlerRegistry {
   /**
    * Volatile for the double-checked creation in getInstance.
    */
   public static volatile WidgetHandlerRegistry instance;
   public HashMap<Integer, WidgetRequestHandler> handlers = new HashMap<Integer, WidgetRequestHandler>();

   public WidgetHandlerRegistry() {
      handlers.put(1, new WidgetDataSender());
   }

   public static WidgetHandlerRegistry getInstance() {
      if (instance == null) {
         synchronized(WidgetHandlerRegistry.class) {
            if (instance == null) {
               instance = new WidgetHandlerRegistry();
            }
         }
      }

      return instance;
   }

   @Nullable
   public WidgetRequestHandler getHandler(int id) {
      return handlers.get(id);
   }
}

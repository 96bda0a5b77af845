/*
 * Receives client responses and forwards each one that has data to the handler chosen by its
 * action.
 */
package solvevio;

import com.vivo.assistant.baseapp.entity.ResponseDTO;

import app.util.Logger;
import client.ClientListener;

public class SugSolveVioListener implements ClientListener {

    @Override
    public void onResponse(ResponseDTO response) {
        Logger.debug("SugSolveVioListener", "onResponse: " + response);
        if (response == null || response.getData() == null) {
            Logger.debug("SugSolveVioListener", "onResponse: response or data is null");
            return;
        }
        String action = response.getAction();
        ResponseHandler handler = ResponseDispatcher.getInstance().getHandler(action);
        if (handler == null) {
            Logger.debug("SugSolveVioListener", "onResponse: receiver is null, action = " + action);
            return;
        }
        // The response id goes in as the second argument and the action string as the third,
        // whatever each handler names them.
        handler.handle(response.getData(), response.getResponseId(), action);
    }

}

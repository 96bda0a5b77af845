/*
 * Adds nothing to BaseCallback, giving session callbacks their own type.
 */
package app.syletia.session;

import common.BaseCallback;

public interface SyleTiaCallback extends BaseCallback {

}

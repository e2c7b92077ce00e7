/*
 * Subclasses GCMIntentServiceDefault without overriding anything, so it inherits all of its
 * behavior.
 */
package br.com.solvovia.ifood.braz;

import br.com.solvovia.ifood.push.GCMIntentServiceDefault;

public class GCMIntentService extends GCMIntentServiceDefault {
}

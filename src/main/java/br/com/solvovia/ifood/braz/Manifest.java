/*
 * Holds the C2D_MESSAGE permission name as a constant in a nested permission class.
 */
package br.com.solvovia.ifood.braz;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.solvovia.ifood.braz.permission.C2D_MESSAGE";
    }
}

// Stand-in for an R8 marker class (com.google.gson.internal.a_2) that only picks a constructor.
package com.google.gson.internal;

public final class a_2 {
}

// Stand-in for a runtime-permission helper library: a() when every permission is granted,
// a(String) with one that is refused.
package com.a.a;

public interface b {
    void a();

    void a(String refused);
}

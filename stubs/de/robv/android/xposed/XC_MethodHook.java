// Stand-in for the Xposed framework's API (not served from a registry): a callback run before and
// after a hooked member. Written from HookFramework's calls.
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * Lacks the real param's throwable members, so an exception from the called method propagates
     * instead of being stored.
     */
    public static final class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;
        boolean returnEarly;

        MethodHookParam(Member method, Object thisObject, Object[] args) {
            this.method = method;
            this.thisObject = thisObject;
            this.args = args;
        }

        public Object getResult() {
            return result;
        }

        /** Set before the call, the result also keeps the original member from running. */
        public void setResult(Object result) {
            this.result = result;
            this.returnEarly = true;
        }
    }
}

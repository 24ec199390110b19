/*
 * Makes the app crash on demand from a number stored by SetCrashNum, so that crash reporting
 * receives a report. By default CheckAndMakeCrash starts a thread that calls one of fifty native
 * methods. If SetEnableCrash(false) was called, it instead throws a Bugly exception from one of
 * fifty Java methods, posts it as a caught exception and exits the game. In both paths the number
 * modulo 50 picks the method. The value -1 means no crash, so SetCrashNum must store another
 * number before CheckAndMakeCrash does anything.
 */
package com.vellavia.engine;

import com.tencent.bugly.crashreport.BuglyHintException;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashUtils {
    /**
     * -1 is the "no crash" value: CheckAndMakeCrash returns at once while it holds -1. Any other
     * value, including other negatives, triggers a crash. The worker thread reads this field again
     * when it runs rather than using the value seen at the call.
     */
    private static int m_crash_num = -1;
    /**
     * True selects the native crash on a worker thread; false selects the Java exception on the
     * calling thread, followed by exiting the game.
     */
    private static boolean m_enable_crash = true;

    /**
     * This unsuffixed native and the fifty numbered ones below are bound through JNI when first
     * called. Calling one that no loaded native library provides throws UnsatisfiedLinkError. The
     * dispatch in CheckAndMakeCrash calls only the numbered ones, always with the full stored
     * number as the argument.
     */
    public static native void callNativeCrash(int i);

    /**
     * Numbered natives 0 to 49 match the remainders of m_crash_num modulo 50. For example, 123
     * gives remainder 23 and so calls callNativeCrash23(123).
     */
    public static native void callNativeCrash0(int i);

    public static native void callNativeCrash1(int i);

    public static native void callNativeCrash10(int i);

    public static native void callNativeCrash11(int i);

    public static native void callNativeCrash12(int i);

    public static native void callNativeCrash13(int i);

    public static native void callNativeCrash14(int i);

    public static native void callNativeCrash15(int i);

    public static native void callNativeCrash16(int i);

    public static native void callNativeCrash17(int i);

    public static native void callNativeCrash18(int i);

    public static native void callNativeCrash19(int i);

    public static native void callNativeCrash2(int i);

    public static native void callNativeCrash20(int i);

    public static native void callNativeCrash21(int i);

    public static native void callNativeCrash22(int i);

    public static native void callNativeCrash23(int i);

    public static native void callNativeCrash24(int i);

    public static native void callNativeCrash25(int i);

    public static native void callNativeCrash26(int i);

    public static native void callNativeCrash27(int i);

    public static native void callNativeCrash28(int i);

    public static native void callNativeCrash29(int i);

    public static native void callNativeCrash3(int i);

    public static native void callNativeCrash30(int i);

    public static native void callNativeCrash31(int i);

    public static native void callNativeCrash32(int i);

    public static native void callNativeCrash33(int i);

    public static native void callNativeCrash34(int i);

    public static native void callNativeCrash35(int i);

    public static native void callNativeCrash36(int i);

    public static native void callNativeCrash37(int i);

    public static native void callNativeCrash38(int i);

    public static native void callNativeCrash39(int i);

    public static native void callNativeCrash4(int i);

    public static native void callNativeCrash40(int i);

    public static native void callNativeCrash41(int i);

    public static native void callNativeCrash42(int i);

    public static native void callNativeCrash43(int i);

    public static native void callNativeCrash44(int i);

    public static native void callNativeCrash45(int i);

    public static native void callNativeCrash46(int i);

    public static native void callNativeCrash47(int i);

    public static native void callNativeCrash48(int i);

    public static native void callNativeCrash49(int i);

    public static native void callNativeCrash5(int i);

    public static native void callNativeCrash6(int i);

    public static native void callNativeCrash7(int i);

    public static native void callNativeCrash8(int i);

    public static native void callNativeCrash9(int i);

    /**
     * Each Java variant throws a BuglyHintException, unconditionally. Because every remainder has
     * its own method, the top frame of the reported stack trace names which remainder was chosen.
     * This unsuffixed variant is not reached from CheckAndMakeCrash.
     */
    private static void callThrowException(int crash_num) {
        throw new BuglyHintException("");
    }

    /**
     * Chosen for remainder 0, which covers numbers such as 0, 50 and 100 in the Java-exception
     * path.
     */
    private static void callThrowException0(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException1(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException2(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException3(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException4(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException5(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException6(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException7(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException8(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException9(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException10(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException11(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException12(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException13(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException14(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException15(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException16(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException17(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException18(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException19(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException20(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException21(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException22(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException23(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException24(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException25(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException26(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException27(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException28(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException29(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException30(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException31(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException32(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException33(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException34(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException35(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException36(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException37(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException38(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException39(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException40(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException41(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException42(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException43(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException44(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException45(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException46(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException47(int crash_num) {
        throw new BuglyHintException("");
    }

    private static void callThrowException48(int crash_num) {
        throw new BuglyHintException("");
    }

    /**
     * Chosen for remainder 49, for example 49 or 149. It is the last of the numbered variants, and
     * any number without a remainder from 0 to 49 goes to the else branch in CheckAndMakeCrash
     * instead.
     */
    private static void callThrowException49(int crash_num) {
        throw new BuglyHintException("");
    }

    /**
     * Only stores the number. The crash happens later, when CheckAndMakeCrash is called, and
     * passing -1 turns it off again.
     */
    public static void SetCrashNum(int num) {
        m_crash_num = num;
    }

    /**
     * Read once per CheckAndMakeCrash call to choose between the threaded native path and the
     * exception-and-exit path.
     */
    public static void SetEnableCrash(boolean enable) {
        m_enable_crash = enable;
    }

    // Deliberately crashes: natively on a worker thread when enabled, otherwise
    // reports a Java exception and exits the game.
    public static void CheckAndMakeCrash() {
        // A local copy is taken for the -1 test and the Java path, but the worker thread below
        // reads the field directly.
        int crashNum = m_crash_num;
        if (crashNum == -1) {
            return;
        }
        // In this branch the method returns right after starting the thread, so the caller keeps
        // running and the game is not exited here. Any crash then comes from the native call on
        // the worker thread.
        if (m_enable_crash) {
            new Thread() {
                @Override
                public void run() {
                    // The field is checked again because it is read when the thread runs. If
                    // SetCrashNum(-1) is called after CheckAndMakeCrash but before this point, the
                    // thread does nothing.
                    if (CrashUtils.m_crash_num != -1) {
                        // Java's % keeps the sign of the left operand. So 123 gives 23, while a
                        // negative number such as -7 gives -7, matches no branch and goes to the
                        // final else.
                        int funcType = CrashUtils.m_crash_num % 50;
                        if (funcType == 0) {
                            // Remainder 0, for example 0, 50 or 500.
                            CrashUtils.callNativeCrash0(CrashUtils.m_crash_num);
                        } else if (funcType == 1) {
                            CrashUtils.callNativeCrash1(CrashUtils.m_crash_num);
                        } else if (funcType == 2) {
                            CrashUtils.callNativeCrash2(CrashUtils.m_crash_num);
                        } else if (funcType == 3) {
                            CrashUtils.callNativeCrash3(CrashUtils.m_crash_num);
                        } else if (funcType == 4) {
                            CrashUtils.callNativeCrash4(CrashUtils.m_crash_num);
                        } else if (funcType == 5) {
                            CrashUtils.callNativeCrash5(CrashUtils.m_crash_num);
                        } else if (funcType == 6) {
                            CrashUtils.callNativeCrash6(CrashUtils.m_crash_num);
                        } else if (funcType == 7) {
                            CrashUtils.callNativeCrash7(CrashUtils.m_crash_num);
                        } else if (funcType == 8) {
                            CrashUtils.callNativeCrash8(CrashUtils.m_crash_num);
                        } else if (funcType == 9) {
                            CrashUtils.callNativeCrash9(CrashUtils.m_crash_num);
                        } else if (funcType == 10) {
                            CrashUtils.callNativeCrash10(CrashUtils.m_crash_num);
                        } else if (funcType == 11) {
                            CrashUtils.callNativeCrash11(CrashUtils.m_crash_num);
                        } else if (funcType == 12) {
                            CrashUtils.callNativeCrash12(CrashUtils.m_crash_num);
                        } else if (funcType == 13) {
                            CrashUtils.callNativeCrash13(CrashUtils.m_crash_num);
                        } else if (funcType == 14) {
                            CrashUtils.callNativeCrash14(CrashUtils.m_crash_num);
                        } else if (funcType == 15) {
                            CrashUtils.callNativeCrash15(CrashUtils.m_crash_num);
                        } else if (funcType == 16) {
                            CrashUtils.callNativeCrash16(CrashUtils.m_crash_num);
                        } else if (funcType == 17) {
                            CrashUtils.callNativeCrash17(CrashUtils.m_crash_num);
                        } else if (funcType == 18) {
                            CrashUtils.callNativeCrash18(CrashUtils.m_crash_num);
                        } else if (funcType == 19) {
                            CrashUtils.callNativeCrash19(CrashUtils.m_crash_num);
                        } else if (funcType == 20) {
                            CrashUtils.callNativeCrash20(CrashUtils.m_crash_num);
                        } else if (funcType == 21) {
                            CrashUtils.callNativeCrash21(CrashUtils.m_crash_num);
                        } else if (funcType == 22) {
                            CrashUtils.callNativeCrash22(CrashUtils.m_crash_num);
                        } else if (funcType == 23) {
                            CrashUtils.callNativeCrash23(CrashUtils.m_crash_num);
                        } else if (funcType == 24) {
                            CrashUtils.callNativeCrash24(CrashUtils.m_crash_num);
                        } else if (funcType == 25) {
                            CrashUtils.callNativeCrash25(CrashUtils.m_crash_num);
                        } else if (funcType == 26) {
                            CrashUtils.callNativeCrash26(CrashUtils.m_crash_num);
                        } else if (funcType == 27) {
                            CrashUtils.callNativeCrash27(CrashUtils.m_crash_num);
                        } else if (funcType == 28) {
                            CrashUtils.callNativeCrash28(CrashUtils.m_crash_num);
                        } else if (funcType == 29) {
                            CrashUtils.callNativeCrash29(CrashUtils.m_crash_num);
                        } else if (funcType == 30) {
                            CrashUtils.callNativeCrash30(CrashUtils.m_crash_num);
                        } else if (funcType == 31) {
                            CrashUtils.callNativeCrash31(CrashUtils.m_crash_num);
                        } else if (funcType == 32) {
                            CrashUtils.callNativeCrash32(CrashUtils.m_crash_num);
                        } else if (funcType == 33) {
                            CrashUtils.callNativeCrash33(CrashUtils.m_crash_num);
                        } else if (funcType == 34) {
                            CrashUtils.callNativeCrash34(CrashUtils.m_crash_num);
                        } else if (funcType == 35) {
                            CrashUtils.callNativeCrash35(CrashUtils.m_crash_num);
                        } else if (funcType == 36) {
                            CrashUtils.callNativeCrash36(CrashUtils.m_crash_num);
                        } else if (funcType == 37) {
                            CrashUtils.callNativeCrash37(CrashUtils.m_crash_num);
                        } else if (funcType == 38) {
                            CrashUtils.callNativeCrash38(CrashUtils.m_crash_num);
                        } else if (funcType == 39) {
                            CrashUtils.callNativeCrash39(CrashUtils.m_crash_num);
                        } else if (funcType == 40) {
                            CrashUtils.callNativeCrash40(CrashUtils.m_crash_num);
                        } else if (funcType == 41) {
                            CrashUtils.callNativeCrash41(CrashUtils.m_crash_num);
                        } else if (funcType == 42) {
                            CrashUtils.callNativeCrash42(CrashUtils.m_crash_num);
                        } else if (funcType == 43) {
                            CrashUtils.callNativeCrash43(CrashUtils.m_crash_num);
                        } else if (funcType == 44) {
                            CrashUtils.callNativeCrash44(CrashUtils.m_crash_num);
                        } else if (funcType == 45) {
                            CrashUtils.callNativeCrash45(CrashUtils.m_crash_num);
                        } else if (funcType == 46) {
                            CrashUtils.callNativeCrash46(CrashUtils.m_crash_num);
                        } else if (funcType == 47) {
                            CrashUtils.callNativeCrash47(CrashUtils.m_crash_num);
                        } else if (funcType == 48) {
                            CrashUtils.callNativeCrash48(CrashUtils.m_crash_num);
                        } else if (funcType == 49) {
                            // Remainder 49, for example 99 (99 % 50 = 49), the last numbered
                            // native.
                            CrashUtils.callNativeCrash49(CrashUtils.m_crash_num);
                        } else {
                            // Reached only for negative numbers other than -1 that are not
                            // multiples of 50, because non-negative numbers always give a
                            // remainder from 0 to 49. Bugly's own test native crash is then used.
                            CrashReport.testNativeCrash();
                        }
                    }
                    // The thread was created without a Runnable, so this inherited run has no
                    // target to call. It is reached only if the chosen native call returns.
                    super.run();
                }
            }.start();
            return;
        }
        // This path runs on the caller's thread. The finally below exits the game whether or not
        // an exception is thrown or posted.
        try {
            if (crashNum != -1) {
                try {
                    // The same modulo 50 selection as the native path, using the local copy. For
                    // example, 250 gives 0 and so calls callThrowException0.
                    int funcType = crashNum % 50;
                    if (funcType == 0) {
                        // The argument is the current field value, which on this thread is the
                        // same number held in crashNum.
                        callThrowException0(m_crash_num);
                    } else if (funcType == 1) {
                        callThrowException1(m_crash_num);
                    } else if (funcType == 2) {
                        callThrowException2(m_crash_num);
                    } else if (funcType == 3) {
                        callThrowException3(m_crash_num);
                    } else if (funcType == 4) {
                        callThrowException4(m_crash_num);
                    } else if (funcType == 5) {
                        callThrowException5(m_crash_num);
                    } else if (funcType == 6) {
                        callThrowException6(m_crash_num);
                    } else if (funcType == 7) {
                        callThrowException7(m_crash_num);
                    } else if (funcType == 8) {
                        callThrowException8(m_crash_num);
                    } else if (funcType == 9) {
                        callThrowException9(m_crash_num);
                    } else if (funcType == 10) {
                        callThrowException10(m_crash_num);
                    } else if (funcType == 11) {
                        callThrowException11(m_crash_num);
                    } else if (funcType == 12) {
                        callThrowException12(m_crash_num);
                    } else if (funcType == 13) {
                        callThrowException13(m_crash_num);
                    } else if (funcType == 14) {
                        callThrowException14(m_crash_num);
                    } else if (funcType == 15) {
                        callThrowException15(m_crash_num);
                    } else if (funcType == 16) {
                        callThrowException16(m_crash_num);
                    } else if (funcType == 17) {
                        callThrowException17(m_crash_num);
                    } else if (funcType == 18) {
                        callThrowException18(m_crash_num);
                    } else if (funcType == 19) {
                        callThrowException19(m_crash_num);
                    } else if (funcType == 20) {
                        callThrowException20(m_crash_num);
                    } else if (funcType == 21) {
                        callThrowException21(m_crash_num);
                    } else if (funcType == 22) {
                        callThrowException22(m_crash_num);
                    } else if (funcType == 23) {
                        callThrowException23(m_crash_num);
                    } else if (funcType == 24) {
                        callThrowException24(m_crash_num);
                    } else if (funcType == 25) {
                        callThrowException25(m_crash_num);
                    } else if (funcType == 26) {
                        callThrowException26(m_crash_num);
                    } else if (funcType == 27) {
                        callThrowException27(m_crash_num);
                    } else if (funcType == 28) {
                        callThrowException28(m_crash_num);
                    } else if (funcType == 29) {
                        callThrowException29(m_crash_num);
                    } else if (funcType == 30) {
                        callThrowException30(m_crash_num);
                    } else if (funcType == 31) {
                        callThrowException31(m_crash_num);
                    } else if (funcType == 32) {
                        callThrowException32(m_crash_num);
                    } else if (funcType == 33) {
                        callThrowException33(m_crash_num);
                    } else if (funcType == 34) {
                        callThrowException34(m_crash_num);
                    } else if (funcType == 35) {
                        callThrowException35(m_crash_num);
                    } else if (funcType == 36) {
                        callThrowException36(m_crash_num);
                    } else if (funcType == 37) {
                        callThrowException37(m_crash_num);
                    } else if (funcType == 38) {
                        callThrowException38(m_crash_num);
                    } else if (funcType == 39) {
                        callThrowException39(m_crash_num);
                    } else if (funcType == 40) {
                        callThrowException40(m_crash_num);
                    } else if (funcType == 41) {
                        callThrowException41(m_crash_num);
                    } else if (funcType == 42) {
                        callThrowException42(m_crash_num);
                    } else if (funcType == 43) {
                        callThrowException43(m_crash_num);
                    } else if (funcType == 44) {
                        callThrowException44(m_crash_num);
                    } else if (funcType == 45) {
                        callThrowException45(m_crash_num);
                    } else if (funcType == 46) {
                        callThrowException46(m_crash_num);
                    } else if (funcType == 47) {
                        callThrowException47(m_crash_num);
                    } else if (funcType == 48) {
                        callThrowException48(m_crash_num);
                    } else if (funcType == 49) {
                        // Remainder 49, for example 49 or 199.
                        callThrowException49(m_crash_num);
                    } else {
                        // As in the native path, only negative numbers other than -1 that are not
                        // multiples of 50 land here, and then a native test crash is made on the
                        // calling thread.
                        CrashReport.testNativeCrash();
                    }
                } catch (Exception e) {
                    // Any Exception from the chosen method is handed to Bugly as a caught
                    // exception instead of propagating. A Throwable that is not an Exception skips
                    // this and continues out after the finally runs.
                    CrashReport.postCatchedException(e);
                }
            }
        } finally {
            // Runs after the exception is posted, and also if anything escapes the try, so this
            // path always ends by exiting the game with code 0.
            AndroidUtils.ExitGame(0);
        }
    }
}

/*
 * Wraps either a data value or an error message and code in one result object.
 */
package com.galnotra.sdk.base.model;

public class ParkResult<T> {

    private String msg;
    private int err;
    private T data;

    public ParkResult(String msg, int err) {
        this(msg, err, null);
    }

    public ParkResult(T data) {
        this("", 0, data);
    }

    public ParkResult(String msg, int err, T data) {
        this.data = data;
        this.msg = msg;
        this.err = err;
    }

    /**
     * success stores err 0 and an empty msg.
     */
    public static <T> ParkResult<T> success(T data){
        return new ParkResult<T>(data);
    }

    /**
     * Both failure overloads leave data null; this one copies e.getMsg() and e.getErr() and needs
     * a non-null e.
     */
    public static <T> ParkResult<T> failure(IEnum e){
        return new ParkResult<T>(e.getMsg(), e.getErr());
    }

    public static <T> ParkResult<T> failure(String errMessage, int errCode){
        return new ParkResult<T>(errMessage, errCode);
    }

    public T getData() { return data; }

    public int getErr() { return err; }

    public String getMsg() { return msg; }

    public void setData(T data) { this.data = data; }

    public void setErr(int err) { this.err = err; }

    public void setMsg(String msg) { this.msg = msg; }
}

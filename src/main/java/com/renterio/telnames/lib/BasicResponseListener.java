package com.renterio.telnames.lib;

import com.renterio.telnames.http.experimental.core.RestCall;

/**
 * Basic Internal Helper class that does nothing
 */
public class BasicResponseListener implements ResponseListener{

    /**
     * Every callback here does nothing.
     */
    public void onSuccess(Object response){

    }

    /**
     * Called with an error but a context is not assigned
     */
    public boolean onFailure(int responseCode,Object response){
       // All boolean overloads return false, reporting the failure as not handled.
       return false;
    }

    public boolean onFailure(int responseCode,Object response, RestCall data){
        return false;
    }

    public void onLoading(){

    }

    /**
     * Called with an error but a context is not assigned
     */
    public void onFailure(Object response){

    }

    @Override
    public boolean onFailure(int responseCode,Object response,RestCall data,boolean noRetry){
        return false;
    }


}

package com.pelvaro.nfuse;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public abstract class WebPNObject  { 
    private boolean rethrow;
    protected Exception lastException;
    protected String errorId;
    boolean initFailed;

    /**
     * Create the Web Program Neighborhood Object.
     */   
    protected WebPNObject() {
	this.rethrow = false;
	this.initFailed = false;
    }
  
    /**
     * Create the Web Program Neighborhood Object.
     */
    protected WebPNObject(boolean rethrow) {
	this.rethrow = rethrow;
	this.initFailed = false;
    }

    /**
     * Get the last error that occured in this object.
     */
    public String getLastError() {
	if (lastException != null)      
	    return (lastException.getMessage());
	else
	    return PNException.getLocalizedString("NoError");   	
    }

    /**
     * Get the last error that occured in this object.
     */
    public String getLastErrorFull(){
	if (lastException != null){
	    ByteArrayOutputStream bstr = new ByteArrayOutputStream();
	    PrintWriter writer = new PrintWriter(bstr);
	    lastException.printStackTrace(writer);
	    writer.flush();
	    
	    String exceptionDetails = "";
	    exceptionDetails += "Exception Class: " + lastException.getClass().getName() + "###";
	    exceptionDetails += "Exception Message: " + lastException.getMessage() + "###";
	    exceptionDetails += "Stack Trace: " + bstr.toString();
	    return (exceptionDetails);	    
	}
	else{
	    return PNException.getLocalizedString("NoError");
	}
    }

    /**
     * Get the name of the last error that occured in this object.
     * For example, if last error was <code>FileError</code>,
     * then "FileError" is returned.
     */
    public String getLastErrorId(){
	if(lastException != null){
	    return errorId;
	}
	else{
	    return "NoError";
	}
    }

    /**
     * Get a brief description of the given error identifier.
     */    
    public String getLocalizedErrorMessage(String errorId){
	return PNException.getLocalizedString(errorId);
    }

    /**
     * Method to be used throughout the objects to notify that
     * something went wrong.
     */
    protected void gotException(PNException ex) throws PNException{
	if(rethrow){ throw ex; }
	else{ lastException = ex;
	      errorId = ex.getErrorId(); }
    }
}

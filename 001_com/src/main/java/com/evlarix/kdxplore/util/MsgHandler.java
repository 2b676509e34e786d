/*
 * Shows an exception in a message box through MsgBox, passing a problem reporter whose report
 * method does nothing and whose action label is null.
 */
package com.evlarix.kdxplore.util;

import com.evlarix.util.MsgBox;

import java.awt.Component;

public class MsgHandler {
    
    public static void showThrowable ( int messageType, Component comp, String desc, Exception e ){
        MsgBox.showThrowable(messageType, comp, desc, e, new MsgBox.ProblemReporter (){
            @Override
            public void reportProblem ( String subject, Throwable problem, Thread thread ){
            }
            
            @Override
            public String getActionLabel (){
                return null;
            }
        });
    }
}

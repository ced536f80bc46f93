/*
 * Runs an external command and returns its standard output as a list of lines, or null when the
 * command fails to start, times out or is interrupted. init starts the process and then two
 * threads: ErrorReader logs each standard-error line, and ResponseParser collects each
 * standard-output line. The calling thread waits up to the timeout in seconds and joins the output
 * reader so its list is complete. It then kills the process in every case.
 */
package com.appdynamics.monitors.siebel.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutor {

    private static final Logger logger = LoggerFactory.getLogger(CommandExecutor.class);

    public static List<String> execute(String command,int timeout) {

        return init(command,null,timeout);
    }

    /**
     * A non-null env becomes the whole environment of the child, so each entry must be name=value.
     * The command string is split on whitespace, so an argument cannot contain spaces.
     */
    public static List<String> init(String command, List<String> env,int timeout) {

        Process proc = null;
        long startTS = System.currentTimeMillis();
        try {
            logger.debug("Executing the command " );
            if(env != null) {
                proc = Runtime.getRuntime().exec(command, env.toArray(new String[]{}));
            }else{
                proc = Runtime.getRuntime().exec(command);
            }
            // Both streams are drained on their own threads so the child cannot block on a full
            // pipe while this thread waits.
            ErrorReader errorReader = new ErrorReader(proc.getErrorStream());
            errorReader.start();
            ResponseParser responseParser = new ResponseParser(proc, command);

            responseParser.start();
            final boolean fFinished = proc.waitFor(timeout,TimeUnit.SECONDS);

            if (fFinished) {
                // Joining ensures the reader has reached end of stream before getData is read. An
                // empty list means the command ran but printed nothing, unlike the null returned
                // on failure.
                responseParser.join();
            } else {
                throw new TimeoutException();
            }

            long duration = System.currentTimeMillis() - startTS;
            logger.debug("Executing the command   ended. Time taken is " + duration + " ms");
            List<String> commandOutput = responseParser.getData();
            if (commandOutput.isEmpty()) {
                logger.error("The process output of the command {} is empty");
            }
            return commandOutput;


        } catch(TimeoutException ex) {
        	// Example: with timeout 2, a command still running after two seconds ends up here; it
        	// is killed and null is returned.
        	proc.destroyForcibly();
            logger.error("Excute timeout for the command: ");
            return null;
        } catch (IOException e) {
            logger.error("Error while executing the command " , e);
            return null;
        } catch (InterruptedException ex) {
            // Restore the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
            proc.destroyForcibly();
            return null;
        } finally{
            // This also runs on success, after the output has been read; proc is null only when
            // exec itself threw.
            if (proc != null) {
            	proc.destroyForcibly();
            }
        }
    }


    /**
     * Waits for the process and records its exit code; an interrupt ends the wait and leaves exit
     * null.
     */
    private static class Worker extends Thread {
        private final Process process;
        private Integer exit;
        private Worker(Process process) {
            this.process = process;
        }
        public void run() {
            try {
                exit = process.waitFor();
            } catch (InterruptedException ignore) {
                return;
            }
        }
    }

    public List<String> execute(String command, List<String> env,int timeout) {
        return init(command,env,timeout);
    }


    public static class ResponseParser extends Thread {

        private Process process;
        private List<String> data = new ArrayList<String>();

        public ResponseParser(Process process, String command) {
            this.process = process;
        }

        public void run() {

            InputStream inputStream = process.getInputStream();
            BufferedReader input = null;
            try {
                input = new BufferedReader(new InputStreamReader(inputStream));

                String line = null;
                // Reads until end of stream, which comes when the process closes its output; the
                // finally block then destroys the process.
                while ((line = input.readLine()) != null) {
                    data.add(line);
                }
            } catch (Exception e) {
            	e.printStackTrace();
                logger.error("Error while reading the input stream from the command ", e);
            } finally{
                try {
                    input.close();
                } catch (IOException e) {
                }
                if (process != null) {
                    logger.trace("Destroying the command ");
                    process.destroy();
                }
            }
        }

        public List<String> getData(){
            return data;
        }
    }

    public static class ErrorReader extends Thread{

        private static final Logger logger  = LoggerFactory.getLogger(ErrorReader.class);
        private final InputStream in;

        public ErrorReader(InputStream in){
            this.in = in;
        }
        public void run(){
            String temp;
            BufferedReader ben = new BufferedReader(
                    new InputStreamReader(in));
            try{
                while((temp = ben.readLine()) != null){
                    logger.error("Process Error - " + temp);
                }
            }catch(IOException ex) {
                logger.error("Error while reading the contents of the the error stream",ex);
            }finally{
                try { ben.close(); }catch(IOException ex){}
            }
            logger.trace("Closing the Error Reader " + Thread.currentThread().getName());

        }
    }

    /**
     * Runs two sample commands with a two-second timeout and discards their results.
     */
    public static void main(String[] args) {
        CommandExecutor commandExecutor = new CommandExecutor();
        commandExecutor.execute("/usr/local/bin/wget http://10.0.0.0",2);
        commandExecutor.execute("ps",2);

    }
}

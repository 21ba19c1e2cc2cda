/*
 * Runs a program (su unless told otherwise) as a child process, writes a command and then "exit"
 * to its standard input, and collects its standard output line by line. exec resets the buffers
 * and starts an Executor thread, which launches the process and a reader thread. The reader
 * appends each line to the shared output and lines and reports it to the update listener; the
 * Executor then waits for the process and the reader before raising the completion listener. The
 * static helpers instead run a single command synchronously, with no shell.
 */
package com.pelnevio.hainguyen273.app2card;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ScriptRunner {
	
	/**
	 * Caller-owned label returned by getId; the runner itself never reads it.
	 */
	int id = 0;
	/**
	 * Caller-owned object returned by getTag; the runner itself never reads it.
	 */
	Object tag = null;

	private String             command = "";
	private StringBuilder      output = null;
	private ArrayList<String>  lines = null;
	private BufferedReader     br;
	private DataOutputStream   os;
	private Process            p;
	/**
	 * Volatile so the spin loops on other threads see the reader's write. It is set on end of
	 * stream or a read error, and again when the Executor ends.
	 */
	private volatile boolean   osThreadFinished = false;
	/**
	 * Program that is launched; the command is typed into its standard input rather than passed as
	 * arguments.
	 */
	private String             processName = "su";
	private OnOutputUpdatedListener updateListener;
	private OnRunningCompletedListener completeListener;
	
	public ScriptRunner() {
		this.command = "";
	}
	
	public ScriptRunner(String command, String processName) {
		this.command = command;
		this.processName = processName;
	}
	
	public ScriptRunner(String command) {
		this();
		this.command = command;
	}
	
	/**
	 * Each run gets fresh buffers, so a second exec does not add to the previous output. Clearing
	 * the flag makes waits block until this run's reader finishes.
	 */
	private void beginExec() {
		osThreadFinished = false;
		this.output = new StringBuilder();
		this.lines = new ArrayList<String>();
	}
	
	public void exec() {
		beginExec();
		Executor e = new Executor();
		e.start();
	}

	/**
	 * The command is replaced before the thread starts, because Executor reads this.command when
	 * it runs.
	 */
	public void exec(String command) {
		beginExec();
		this.command = command;
		Executor e = new Executor();
		e.start();
	}
	
	/**
	 * Has effect only after the Executor has opened os, which happens only when a non-empty
	 * command was written. A newline is added so the input arrives as one line, e.g. "y" becomes
	 * "y\n".
	 */
	public void writeBytes(String value) {
		if (os != null) {
			try {
				if (!value.endsWith("\n")) value += "\n";
				os.writeBytes(value);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runtime.exec splits cmd on whitespace with no shell quoting. Output lines are rejoined with
	 * "\n", e.g. lines a and b give "a\nb\n". Any exception yields null rather than partial
	 * output.
	 */
	public static String execSingleCommand(String cmd) {
		StringBuilder res = new StringBuilder();
		Process p;
		try {
			p = Runtime.getRuntime().exec(cmd);
			
            // Actually execute the command and get the output
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line = null;
			while ((line = br.readLine()) != null) {
				res.append(line + "\n");
			}
			br.close();
			p.destroy();
			
		} catch (Exception e) {
            return null;
		}
		
		return res.toString();
	}

	/**
	 * Same as execSingleCommand, but returns the lines without their newlines.
	 */
	public static ArrayList<String> execSingleCommand2(String cmd) {
		ArrayList<String> lines = new ArrayList<String>();
		Process p;
		try {
			p = Runtime.getRuntime().exec(cmd);
			
            // Actually execute the command and get the output
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line = null;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
			br.close();
			p.destroy();
			
		} catch (Exception e) {
            return null;
		}
		
		return lines;
	}
	
	/**
	 * exec must have run first, since output is created there. With false, it returns whatever has
	 * arrived so far.
	 */
	public String getOutput(boolean waitForExec) {
		if (waitForExec)
			waitForExecuting();
		return output.toString();
	}
	
	public ArrayList<String> getOutputLines() {
		waitForExecuting();
		return this.lines;
	}
	
	public String getOutput() {
		waitForExecuting();
		return output.toString();
	}
	
	/**
	 * Spins until the reader reaches end of stream or an error, or until the Executor sets the
	 * flag.
	 */
	public void waitForExecuting() {
		while (!osThreadFinished) {}
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public Object getTag() {
		return this.tag;
	}
	
	
	public void setOnRunningCompletedListener(OnRunningCompletedListener l) {
		completeListener = l;
	}
	public void setOnOutputUpdatedListener(OnOutputUpdatedListener l) {
		updateListener = l;
	}
	
	/**
	 * Runs on the Executor thread, so listeners must move any UI work to the UI thread themselves.
	 */
	private void raiseRunningCompleted() {
		if (completeListener != null)
			completeListener.OnRunningCompleted(this, this.output.toString());
	}
	
	/**
	 * Runs on the reader thread, once per line, with the line's newline removed.
	 */
	private void raiseOutputUpdated(String addedLine) {
		if (updateListener != null)
			updateListener.OnOutputUpdated(this, addedLine);
	}
	public interface OnOutputUpdatedListener {
		void OnOutputUpdated(Object source, String addedLine);
	}
	
	public interface OnRunningCompletedListener {
		void OnRunningCompleted(Object source, String result);
	}
	
	class Executor extends Thread {
		
		public Executor() {
			setName("com.pelnevio.hainguyen273.app2card.scrptRunner");
		}

		public void run() {	
			exec();
		}
		
		public void exec() {
			Runtime r = Runtime.getRuntime();
			try {
				// Only standard output is read, so anything the program writes to standard error
				// never reaches output or the listeners.
				p = r.exec(processName);
				br = new BufferedReader(new InputStreamReader(p.getInputStream()));

				// Reading on its own thread lets output be consumed while this thread writes the
				// command and waits for the process.
				Thread osThread = new Thread() {
					public void run() {
						String line = null;
						try {
							while (true) {
								line = br.readLine();
								if (line == null) {
									osThreadFinished = true;
									return;
								}
								Thread.sleep(10);
								output.append(line + "\n");
								lines.add(line);
								
								raiseOutputUpdated(line);
							}
						} catch (Exception e) {
							osThreadFinished = true;
						}
					}
				};

				osThread.setName("com.pelnevio.hainguyen273.app2card.outputStreamWriter");
				osThread.start();

				// Writing "exit" after the command makes the shell quit, which closes its output
				// and lets waitFor return. With an empty command nothing is written, os stays
				// null, and the process is destroyed right away.
				if (command.length() > 0) {
					os = new DataOutputStream(p.getOutputStream());
					if (!command.endsWith("\n")) command += "\n";
					os.writeBytes(command);
					os.writeBytes("exit\n");
					os.flush();
					
					p.waitFor();
					
					while (!osThreadFinished) { };
					os.close();
				}
				
				p.destroy();


				// Also covers the empty-command path, where the reader may not have finished.
				osThreadFinished = true;
				raiseRunningCompleted();
			} catch (Exception e) {
				e.printStackTrace();
				osThreadFinished = true;
				output.append("error: " + e.getMessage());
				// the caller still hears of the end, with the error as the result
				raiseRunningCompleted();
			}
		}
	}
}

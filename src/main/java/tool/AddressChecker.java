/*
 * Keeps a list of IP patterns and answers whether a given address, a socket's peer or any address
 * of the local host matches one of them. Patterns are added as strings and wrapped in CheckPoint
 * entries held in the allow list. Each check overload reduces its input to a host-address string
 * and ends in check(String), which scans that list. An empty list admits everything.
 */
package tool;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * 静的にアクセス可能なマシンのIPを設定し、
 * アクセスを許可するか判定する。
 */
public class AddressChecker {

	/** 
	 * アクセス許可するIPを登録する.
	 * '?' は任意の1文字、'*' はそれ以降のすべての文字に一致する.
	 */
	public void addCheckPoint(String ip) {
		addCheckPoint(new CheckPoint(ip));
	}

	public void removeCheckPoint(String ip) {
		removeCheckPoint(new CheckPoint(ip));
	}

	/**
	 * ローカルマシンのIPからアクセス可能かall check.
	 */
	public boolean check() {

		try {
			// Resolves every address bound to the local host name; one match among them is enough,
			// and a failed lookup counts as not allowed.
			InetAddress[]adrs = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			for(int i=0;i<adrs.length;i++) {
				if(check(adrs[i].getHostAddress()))return true;
			}
			return false;
		} catch(UnknownHostException ue) {
			return false;
		}
	}

	/**
	 * 相手のIPからアクセス可能か判定.
	 * リストが空ならタダで(true)返す.
	 * socketがnullなら空文字列として判定する.
	 */
	public boolean check(Socket socket) {
		if(socket!=null)return check(socket.getInetAddress());
		return check("");

	}


	/**
	 * 相手のIPからアクセス可能か判定.
	 * リストが空ならタダで(true)返す.
	 * addressがnullなら空文字列として判定する.
	 */
	public boolean check(InetAddress address) {
		if(address!=null)return check(address.getHostAddress());
		return check("");
	}
	
	/**
	 * 相手のIPからアクセス可能か判定.
	 * リストが空ならタダで(true)返す.
	 * addressがnullなら(false)返す.
	 */
	public boolean check(String address) {
		int size = allow.size();
		// The empty-list test comes first, so even a null address is admitted while no pattern is
		// registered.
		if(size==0)return true;
		if(address==null)return false;
		for(int i=0;i<size;i++) {
			if(allow.elementAt(i).isOK(address))return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<AddressChecker>\r\n");
		int size = allow.size();
		for(int i=0;i<size;i++) {
			CheckPoint point = allow.elementAt(i);
			sb.append("\t<allow ip=\""+point.ip+"\"/>\r\n");
		}
		sb.append("</AddressChecker>\r\n");
		return sb.toString();
	}




	/**
	 * Patterns in insertion order; duplicates are kept, and a match on any entry admits the
	 * address.
	 */
	private Vector<CheckPoint> allow = new Vector<CheckPoint>();

	private void addCheckPoint(CheckPoint point) {
		allow.addElement(point);
	}

	
	private void removeCheckPoint(CheckPoint point) {
		// 現状サポートしません
		System.err.println("AddressCheckerはremoveCheckPointをサポートしません");
	}

	private static class CheckPoint {
		String ip;
		CheckPoint(String ip) {
			this.ip = ip;
		}
		boolean isOK(String ip) {
			int  patternLength = this.ip.length() , length=ip.length();
			boolean ok;
			if(patternLength==length)ok =true;
			else ok=false;
			
			for(int i=0;i<patternLength && i<length;i++) {
				if(this.ip.charAt(i)=='*') {
					ok=true;
					break;
				}
				if(!(this.ip.charAt(i)=='?' || this.ip.charAt(i)==ip.charAt(i))) {
					ok=false;
					break;
				}
			}

			return ok;
		}
		boolean equals(CheckPoint point) {

			return ip.equals(point.ip);
		}
	}

}

/*
 * Fills a static key-value store once at class load and answers lookups against it. init records
 * the user name and local host, then reads a configuration XML from a remote address or, if that
 * cannot be opened, a built-in document whose one host allows every address. From that document it
 * stores a report channel, log client and local IP for each class element and an address checker
 * for each host element. The static accessors look these up by key and return null or false when
 * an entry is absent or of another type.
 */
package memo.option.project;

import java.net.URL;

import mari.Client5;

import memo.Memo;

import sydator.ClientChannel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tool.AddressChecker;
import tool.XMLDocument;

public class Config{

	protected static final String reportServer="_REPORT";
	protected static final String logServer="_LOG";
	protected static final String localhost="localhost";

	public static String get(String key){
		return memo.get(key);
	}
	public static boolean is(String key){
		return memo.is(key);
	}
	public static boolean isnot(String key){
		return memo.isnot(key);
	}
	/**
	 * Host patterns are host element names stored by init; an unknown name or an entry that is not
	 * a checker counts as outside.
	 */
	public static boolean hostIsIn(String pattern){
		Object o=memo.getObject(pattern);
		if(o==null){
			return false;
		}
		if(o instanceof AddressChecker){
			return ((AddressChecker)o).check();
		}
		return false;
	}
	/**
	 * The key is the class name plus "_REPORT", matching what init stores for a class element with
	 * a server child.
	 */
	public static ClientChannel getReportChannel(String probremname){
		Object o=memo.getObject(probremname+reportServer);
		if(o==null){
			return null;
		}
		if(o instanceof ClientChannel){
			return (ClientChannel)o;
		}
		return null;
	}
	public static Client5 getLogChannel(String category){
		Object o=memo.getObject(category+logServer);
		if(o==null){
			return null;
		}
		if(o instanceof Client5){
			return (Client5)o;
		}
		return null;
	}
	/**
	 * Prefix test against the value memo keeps under "localhost"; false when none was stored.
	 */
	public static boolean checkLocalHost(String exp){
		String s=memo.get(localhost);
		if(s==null){
			return false;
		}
		return s.startsWith(exp);
	}

	/**
	 * Declared before the static block, so static initialization assigns it before init runs;
	 * placed after, init would use a null store.
	 */
	private static Memo memo=new Memo();
	static{
		init();
	}
	static void init(){
		//java.property
		memo.putSystemProperty("user.name");

		memo.putLocalHost(localhost);

		//config.xml
		URL url=null;
		try{
			// Opening and at once closing the stream only probes that the file is reachable; any
			// failure switches to the built-in document.
			url=new URL("http://www.reports.example/edu/gengo0/report/config.xml");
			url.openStream().close();
		}
		catch(Exception e){
			//ただし、設定ファイル読み込めないだけでは無視
			url=null;
		}

		XMLDocument doc=null;
		if(url==null){
			memo.put("config.xml",false);
			doc=new XMLDocument("<?xml version=\"1.0\" encoding=\"Shift_JIS\" ?>\r\n"
									  +"<reportSystem ver=\"20100513\">\r\n"
									  +"<host name=\"環境制限無し\">\r\n"
									  +"<allow ip=\"*\"/>\r\n"
									  +"</host>\r\n"
									  +"</reportSystem>\r\n");
		}
		else{
			memo.put("config.xml",true);
			doc=new XMLDocument(url);
		}
		{
			//Determine version
			String ver=XMLDocument.getAttribute(doc.getNode(),"ver");
			memo.put("VER",ver);

			// find class element
			NodeList list=doc.getNodeList("class",true);

			// Each class element yields up to three entries, keyed by its name attribute plus a
			// suffix.
			for(int i=0;i<list.getLength();i++){
				final Node node=list.item(i);

				final String className=getAttribute(node,"name");
				final String problemNum=getAttribute(node,"num");
				
				String report_server=null;
				String upload=null;
				String download=null;
				String log_server=null;
				String log_port=null;
				String local_name=null;
				String local_ip=null;

				NodeList list2=node.getChildNodes();
				// If a child element name repeats, the later child's attributes win.
				for(int j=0;j<list2.getLength();j++){
					final Node node2=list2.item(j);
					final String nodeName=node2.getNodeName();
					if(nodeName.equals("server")){
						report_server=getAttribute(node2,"ip");
						upload=getAttribute(node2,"upload");
						download=getAttribute(node2,"download");
					}
					else if(nodeName.equals("log_server")){
						log_server=getAttribute(node2,"ip");
						log_port=getAttribute(node2,"port");
					}
					else if(nodeName.equals("localhost")){
						local_name=getAttribute(node2,"name");
						local_ip=getAttribute(node2,"ip");
					}
				}
				System.out.println("\n科目名:"+className);

				if(problemNum!=null){
					System.out.println("課題数:"+problemNum);
				}
				else{
					System.out.println("課題数:指定なし");
				}

				if(report_server!=null){
					System.out.println("レポートサーバ:"+report_server+":"+upload+":"+download);
					ClientChannel cc=ClientChannel.getClientChannel(className,problemNum,report_server,upload,download);
					// A null channel stores nothing, so getReportChannel returns null for this
					// class.
					if(cc!=null){
						memo.put(className+reportServer,cc);
					}
				}
				else System.out.println("レポートサーバ無し");
				if(log_server!=null){
					System.out.println("ログサーバ:"+log_server+":"+log_port);
					memo.put(className+logServer,new Client5(log_server,log_port));
				}
				else System.out.println("ログサーバ無し");
				if(local_name!=null){
					System.out.println("指定環境:"+local_name+":IPアドレス "+local_ip);
					// This per-class key differs from the plain "localhost" key that
					// checkLocalHost reads.
					memo.put(className+localhost,local_ip);
				}
				else System.out.println("指定環境無し");
			}
		}
		{
			NodeList list=doc.getNodeList("host",true);
			for(int i=0;i<list.getLength();i++){
				final Node node=list.item(i);
				final String name=getAttribute(node,"name");
				// The checker is stored before its allow points are added; a repeated host name
				// replaces the earlier checker.
				AddressChecker checker=new AddressChecker();
				memo.put(name,checker);

				NodeList list2=node.getChildNodes();
				for(int j=0;j<list2.getLength();j++){
					final Node node2=list2.item(j);
					if(node2.getNodeName().equals("allow")){
						checker.addCheckPoint(getAttribute(node2,"ip"));
					}
				}
				// Runs the checker just built, so the console reports each host range as it is
				// read.
				if(hostIsIn(name)){
					System.out.println("現在の実行環境は「"+name+"」の範囲内です");
				}
				else{
					System.out.println("実行環境は「"+name+"」の範囲外です");
				}
			}
		}
	}

	/**
	 * Returns null when the node, its attribute map or the named attribute is missing, so callers
	 * test a single value.
	 */
	private static String getAttribute(Node node,String componentName){
		if(node==null){
			return null;
		}

		final NamedNodeMap map=node.getAttributes();
		if(map==null){
			return null;
		}
		final Node node2=map.getNamedItem(componentName);
		if(node2==null){
			return null;
		}
		return node2.getNodeValue();
	}
}

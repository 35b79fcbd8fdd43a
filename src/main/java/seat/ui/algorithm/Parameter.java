/*
 * Holds a named, typed setting whose current value starts at its default and can later be changed.
 */
package seat.ui.algorithm;

public class Parameter
{
	private String name;
	private String id;
	private String type;
	private String defaultData;
	private String current;
	
	public Parameter(String name,String id,String type,String defaultData)
	{
		this.name=name;
		this.id=id;
		this.type=type;
		this.defaultData=defaultData;
		// setCurrent changes only current, so getDefaultData keeps returning the initial value.
		current=defaultData;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getID()
	{
		return id;
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getDefaultData()
	{
		return defaultData;
	}
	
	public String getCurrent()
	{
		return current;
	}
	
	public void setCurrent(String value)
	{
		current=value;
	}
}

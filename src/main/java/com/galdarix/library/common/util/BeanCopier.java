package com.galdarix.library.common.util;

import com.galdarix.library.common.logger.uSDKLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * BeanCopier copies fields from one object to another by declaration order.
 * Fields whose types differ are passed through the given converters.
 * s_field means a field of source object.
 * 
 * 
 *
 * @param <S>  source class
 * @param <T> target class
 */
public class BeanCopier <S,T>
{
	private HashMap<String,Method> setters = new HashMap<String,Method>();
	private static final String SETTER_PREFIX = "set";
	
	/**
	 * Create a BeanCopier instance. Each class should only create once even if you copy one type of object many times.
	 * 
	 * @param target target class whose setters are used
	 */
	public BeanCopier(Class<T> target)
	{
		if(target == null)
		{
			throw new IllegalArgumentException("Target class should not be null");
		}
		// Setters are matched to fields by name ignoring case, from public methods including
		// inherited ones. If several methods match one field, the last one seen wins.
		Field[] fields = target.getDeclaredFields();
		Method[] methods = target.getMethods();
		for(Method m : methods)
		{
			for(Field f : fields)
			{
				if(m.getName().equalsIgnoreCase(SETTER_PREFIX + f.getName()))
				{
					setters.put(f.getName(), m);
				}
			}
		}
	}
	
	/**
	 * copy fields at the same position; fields of the same type are copied directly,
	 * otherwise t_field = converter.transform(s_field)
	 * 
	 * @param s source bean
	 * @param t target bean
	 * @param converters converters used in order for fields whose types differ
	 */
	public void copy(S s, T t, Converter... converters)
	{
		if(s == null || t == null)
		{
			throw new IllegalArgumentException("Source bean or target bean shouldn't be null");
		}
		int index = 0;
		Field[] fields_s = s.getClass().getDeclaredFields();
		Field[] fields_t = t.getClass().getDeclaredFields();
		// Fields beyond the shorter class's count are left untouched.
		int valueNeedConverted = Math.min(fields_s.length, fields_t.length);
		for (int i = 0; i < valueNeedConverted; i++) 
		{
			Object v = null;
			if(fields_s[i].getType().equals(fields_t[i].getType()))
			{
				v = getValue(fields_s[i], s);
			}
			else 
			{
				// Converters are used in order, one per field pair whose types differ. Equal-type
				// fields do not consume one.
				if(converters != null && index < converters.length)
				{
					v = converters[index++].transform(getValue(fields_s[i], s));
				}
				else
				{
					throw new IllegalArgumentException("Converter is null or not enough");
				}
			}
			setValue(fields_t[i], t, v);
		}
	}
	
	public void setValue(Field field, Object target, Object value)
	{
		if(field == null)
		{
			throw new IllegalArgumentException("field to be set shouldn't be null");
		}
		// A null value leaves the target field as it was.
		if(value == null)
		{
			return;
		}

		Method method = setters.get(field.getName());
		try {
			if(method == null)
			{
				field.setAccessible(true);
				field.set(target, value);
			}
			else
			{
				// A failing setter or field write is logged and swallowed, so copy continues with
				// the next field.
				method.invoke(target, new Object[]{ value });
			}
		} catch (Exception e) {
			uSDKLogger.w("setValue get Excp %s", e);
		}
	}

	public Object getValue(Field field, Object src)
	{
		if(field == null)
		{
			throw new IllegalArgumentException("field to be get shouldn't be null");
		}

		//get value
		Object value = null;
		field.setAccessible(true);
		try {
			value = field.get(src);
		} catch (IllegalAccessException e) {
			uSDKLogger.w("getValue get Excp %s", e);
		}
		return value;
	}
}

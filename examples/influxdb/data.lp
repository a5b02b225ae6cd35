cpu,host=a,region=eu usage=1.5,idle=98.5,state="ok" 1577836800000000000
cpu,host=b,region=eu usage=2.25,idle=97.75,state="ok" 1577836800500000000
cpu,host=a,region=us usage=3.5,idle=96.5,state="busy" 1577836801250000000
cpu,host=b,region=us usage=4,idle=96,state="ok" 1577836802000000000
mem,host=a used=512i,free=1536i 1577836800000000000
mem,host=b used=1024i,free=1024i 1577836801500000000
